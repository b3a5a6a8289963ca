/*
 * Registers, updates and looks up users against the server's users endpoints. Each public method
 * starts one AsyncTask and blocks on get(), turning exceptions into null, or into false for
 * updates. Add and update send the user as a JSON POST body built by User.getJsonfromUser. The
 * lookups send GET requests by phone, or by phone and password, and take a user from the JSON
 * array reply. AddUserTask instead encodes the fields into a GET URL.
 */
package isee.vitrin.tvl.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import isee.vitrin.tvl.models.User;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCotroller {
    public String BASE_URL;
    private String ADD_USER_QUERY;
    private String UPDATE_USER_QUERY;
    private String SEARCH_PHONE_QUERY;
    private String SEARCH_PASS_QUERY;
    private Context context;

    public UserCotroller(Context c, String BASE) {
        this.context = c;
         BASE_URL = BASE;
         // BASE_URL is used directly as a prefix, so it needs its trailing slash. The phone and
         // pass lookups append their arguments after the final segment.
         ADD_USER_QUERY = BASE_URL + "users/addUser";
         UPDATE_USER_QUERY = BASE_URL + "users/updateUser";
         SEARCH_PHONE_QUERY = BASE_URL + "users/findByPhone/";
         SEARCH_PASS_QUERY = BASE_URL + "users/findByPass/" ;
    }

    /**
     * Returns the first matching user, or null when none is found or the request fails.
     */
    public User IsUserExist(String Phone){
        try {
            return new IsExistUserTask().execute(Phone).get();
        } catch (Exception e) {
            return null;
        }
    }
    public User IsUserExist_Pass(String Phone,String pass){
        try {
            return new IsExistUserWithPassTask().execute(Phone,pass).get();
        } catch (Exception e) {
            return null;
        }
    }
    public User Addusers_new(User user) {
        try {
            return new AddUserTask_New().execute(user).get();
        } catch (Exception e) {
            return null;
        }
    }
      /**
       * If UpdateUserTask yields null because the user has no JSON form, unboxing that null to
       * boolean throws NullPointerException inside this try, so the method returns false.
       */
      public boolean UpdateUser(User user){
        try {
            return new UpdateUserTask().execute(user).get();
        } catch (Exception e) {
            return false;
        }
    }


    public  class UpdateUserTask extends AsyncTask<User, Object, Boolean> {
        @Override
        protected Boolean doInBackground(User... params) {
            try {
                JSONObject json = User.getJsonfromUser(params[0]);
                if (json != null) {
                    String jsonData = json.toString();
                    RequestBody body  = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"), jsonData);
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(UPDATE_USER_QUERY)
                            .post(body)
                            .build();

                    Response response = client.newCall(request).execute();
                    String res = response.body().string();
                    // Returns true only for a 2xx status; the body is read but not inspected.
                    return response.isSuccessful();
                }
                // Reached when the user could not be turned into JSON.
                return null;
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }
    }
    public class AddUserTask extends AsyncTask<User, Object, Boolean> {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }

        @Override
        protected Boolean doInBackground(User... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                // Each field value is concatenated as it stands after its key, beginning after
                // "/fullname=". Reaching any response gives TRUE, since the status is not checked.
                Request request = new Request.Builder()
                        .url(ADD_USER_QUERY + "/fullname=" + params[0].getName() + "&phone=" + params[0].getPhone() + "&password=" + params[0].getPassword() + "&email=" + params[0].getEmail() + "&gender=" + params[0].getGender() + "&birthday=" + params[0].getBirthday())
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                return Boolean.TRUE;
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }
    }
    /**
     * Posts the user as JSON and expects the server to answer with an array whose first element is
     * the stored user.
     */
    public class AddUserTask_New extends AsyncTask<User, Object, User> {
        @Override
        protected User doInBackground(User... params) {
            try {
                JSONObject json = User.getJsonfromUser(params[0]);
                if (json != null) {
                    String jsonData = json.toString();
                    RequestBody body  = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"), jsonData);
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(ADD_USER_QUERY)
                            .post(body)
                            .build();

                    Response response = client.newCall(request).execute();
                    String res = response.body().string();

                    JSONArray array = new JSONArray(res);
                    // An empty array, or a reply that is not an array, throws and gives null.
                    JSONObject obj = array.getJSONObject(0);
                    User user = User.getUserFromJsonObject(obj);
                    if (user != null) {
                        return user;
                    }


                }
            }
            catch (Exception e) {
                return null;
           }
            return null;
        }
    }

    public class IsExistUserTask extends AsyncTask<String, Object, User> {
            @Override
            protected User doInBackground(String... params) {
                try {
                    // All rows are parsed, but only the first non-null user is returned; for
                    // example, rows [unparseable, A, B] return A.
                    List<User> users = new ArrayList<>();
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(SEARCH_PHONE_QUERY + params[0])
                            .build();
                    Response response = client.newCall(request).execute();
                    String res = response.body().string();

                    JSONArray array = new JSONArray(res);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        User user = User.getUserFromJsonObject(obj);
                        if (user != null) {
                            users.add(user);
                        }

                    }
                    if (users.size() != 0) {
                        return users.get(0);
                    }
                }
                catch (Exception e) {
                 return null;
                }
                return null;
            }
    }

    public class IsExistUserWithPassTask extends AsyncTask<String, Object, User> {
        @Override
        protected User doInBackground(String... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(SEARCH_PASS_QUERY + "phone=" + URLEncoder.encode(params[0], "UTF-8") + "&password=" + URLEncoder.encode(params[1], "UTF-8"))
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();

                JSONArray array = new JSONArray(res);

                    // Only the first element is read; an empty array throws, and the task returns
                    // null.
                    JSONObject obj = array.getJSONObject(0);
                    User user = User.getUserFromJsonObject(obj);
                    if (user != null) {
                        return user;
                    }


            }
            catch (Exception e) {
                return null;
            }
            return null;
        }
    }







}
