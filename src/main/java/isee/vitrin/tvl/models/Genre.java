/*
 * Turns one genre object of a JSON response into a Genre bean through getGenreFromJsonObject,
 * which fills every field by its setter and gives up as a whole on the first bad key.
 */
package isee.vitrin.tvl.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A movie genre with its Persian and English names and its image.
 */
public class Genre implements Serializable {
    private Integer id;
    private String pname;
    private String ename;
    private String image;
    /**
     * Code is written by the parser but has no getter here.
     */
    private Integer code;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * Every key is required: one missing key returns null.
     */
    public static Genre getGenreFromJsonObject(JSONObject object) {
        // The fields are set in key order, but a failure at any of them discards the half-filled
        // genre; callers get null and must skip it rather than expect partial data.
        try {
            Genre genre = new Genre();
            genre.setId(object.getInt("id"));
            genre.setPname(object.getString("pname"));
            genre.setEname(object.getString("ename"));
            genre.setImage(object.getString("image"));
            genre.setCode(object.getInt("code"));
            return genre;
        } catch (Exception e) {
            return null;
        }
    }
}
