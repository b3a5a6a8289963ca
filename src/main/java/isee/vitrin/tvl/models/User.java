/*
 * Maps a box user to and from the JSON the users service uses. getUserFromJsonObject and
 * getJsonfromUser mirror each other key by key, with the name stored under fullname rather than
 * name. A User written out and parsed back therefore gives the same fields, as long as it has an
 * id.
 */
package isee.vitrin.tvl.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A box user as the users service stores it; the JSON keys are the ones the add-user query names.
 */
public class User implements Serializable {
    private Integer id;
    private String name;
    private String phone;
    /**
     * The password is kept in the bean and written into the JSON as it is, like every other field.
     */
    private String password;
    private String email;
    private String gender;
    private String birthday;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Every key is required: one missing key returns null.
     */
    public static User getUserFromJsonObject(JSONObject object) {
        // Any missing key or non-numeric id discards the whole user as null, so a response must
        // carry all seven keys.
        try {
            User user = new User();
            user.setId(object.getInt("id"));
            user.setName(object.getString("fullname"));
            user.setPhone(object.getString("phone"));
            user.setPassword(object.getString("password"));
            user.setEmail(object.getString("email"));
            user.setGender(object.getString("gender"));
            user.setBirthday(object.getString("birthday"));
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The same keys; "id" is left out while the user has none (a user not added yet).
     */
    public static JSONObject getJsonfromUser(User user) {
        try {
            JSONObject object = new JSONObject();
            // org.json's put removes the key when given null instead of storing a JSON null, so id
            // 12 gives "id": 12 while a null id gives no id key at all.
            object.put("id", user.getId());
            object.put("fullname", user.getName());
            object.put("phone", user.getPhone());
            object.put("password", user.getPassword());
            object.put("email", user.getEmail());
            object.put("gender", user.getGender());
            object.put("birthday", user.getBirthday());
            return object;
        } catch (Exception e) {
            return null;
        }
    }
}
