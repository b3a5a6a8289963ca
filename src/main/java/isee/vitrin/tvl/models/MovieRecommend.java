/*
 * Pairs a recommended movie with a film count, mapped for Gson and also buildable from a
 * JSONObject.
 */
package isee.vitrin.tvl.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Data object that holds a recommended movie and its film count.
 */
public class MovieRecommend implements Serializable{

    @SerializedName("movie")
    private Movie mMovie=null;
    @SerializedName("numFilm")
    private Integer mNumFilm=null;

    public Movie getmMovie() {
        return mMovie;
    }
    public void setmMovie(Movie mMovie) {
        this.mMovie = mMovie;
    }
    public Integer getmNumFilm() {
        return mNumFilm;
    }
    public void setmNumFilm(Integer mNumFilm) {
        this.mNumFilm = mNumFilm;
    }

    /**
     * Reads only the "count" key into mNumFilm, while Gson maps that same field from "numFilm".
     * mMovie is left null, and a missing or non-integer count makes the method return null.
     */
    public static MovieRecommend getMovieRecommendFromJson(JSONObject object) {
        MovieRecommend recommend ;
        try {
            recommend = new MovieRecommend();
            recommend.setmNumFilm(object.getInt("count"));

        } catch (Exception e) {
            return null;
        }
        return recommend;
    }
}
