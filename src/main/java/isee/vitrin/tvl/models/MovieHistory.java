/*
 * Pairs a user id and a watched duration with a movie. The fields are mapped for Gson by
 * @SerializedName, and the object can also be built from a JSONObject.
 */
package isee.vitrin.tvl.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Data object that holds a user's watch history entry for a movie.
 */
public class MovieHistory implements Serializable{



    @SerializedName("user_id")
    private Integer mUser_id=null;
    @SerializedName("movie")
    private Movie mMovie=null;
    @SerializedName("duration")
    private Integer mDuration=null;



    public Movie getmMovie() {
        return mMovie;
    }

    public void setmMovie(Movie mMovie) {
        this.mMovie = mMovie;
    }

    public Integer getmUser_id() {
        return mUser_id;
    }

    public void setmUser_id(Integer mUser_id) {
        this.mUser_id = mUser_id;
    }
    public Integer getmDuration() {
        return mDuration;
    }
    public void setmDuration(Integer mDuration) {
        this.mDuration = mDuration;
    }

    /**
     * Reads only user_id and duration; mMovie stays null until setmMovie is called. A missing or
     * non-integer key makes the getter throw, and the method then returns null instead of a
     * half-filled entry.
     */
    public static MovieHistory getMovieHidtoryFromJson(JSONObject object) {
        MovieHistory history ;
        try {
            history = new MovieHistory();
            history.setmUser_id(object.getInt("user_id"));
            history.setmDuration(object.getInt("duration"));

        } catch (Exception e) {
            return null;
        }
        return history;
    }
}
