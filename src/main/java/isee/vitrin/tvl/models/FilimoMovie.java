/*
 * Holds one partner movie as a plain bean. Gson writes the private fields directly by their names,
 * while the hand parser goes through the setters, so both paths end in the same object. Being
 * Serializable, it can be put into a Bundle or Intent extra.
 */
package isee.vitrin.tvl.models;

import java.io.Serializable;

/**
 * A movie of the partner's catalogue. Gson fills it by field name from the service center's
 * selection; the partner's own search is parsed by hand into the same fields.
 */
public class FilimoMovie implements Serializable {
    /**
     * Each field name is the JSON key Gson matches, so renaming a field changes which key fills
     * it; id, movie_uid, movie_id and movieID are four separate keys and nothing here keeps them
     * in step.
     */
    private Integer id;
    private String movie_uid;
    private String movie_id;
    private Integer movieID;
    private String englishName;
    private String persianName;
    /**
     * Year and IMDb rate stay strings, so no number parsing happens here and whatever text the
     * source sends is kept.
     */
    private String year;
    private String imdbRate;
    private String homeItem;
    private String cover;
    private String pack;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMovie_uid() {
        return movie_uid;
    }

    public void setMovie_uid(String movie_uid) {
        this.movie_uid = movie_uid;
    }

    public String getMovie_id() {
        return movie_id;
    }

    public void setMovie_id(String movie_id) {
        this.movie_id = movie_id;
    }

    public Integer getMovieID() {
        return movieID;
    }

    public void setMovieID(Integer movieID) {
        this.movieID = movieID;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getPersianName() {
        return persianName;
    }

    public void setPersianName(String persianName) {
        this.persianName = persianName;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getImdbRate() {
        return imdbRate;
    }

    public void setImdbRate(String imdbRate) {
        this.imdbRate = imdbRate;
    }

    public String getHomeItem() {
        return homeItem;
    }

    public void setHomeItem(String homeItem) {
        this.homeItem = homeItem;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * No setter exists for pack; within this class only Gson's field fill can give it a value.
     */
    public String getPack() {
        return pack;
    }
}
