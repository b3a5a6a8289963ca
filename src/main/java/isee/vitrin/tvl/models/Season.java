/*
 * Holds one season record: its id, the movie_id it refers to, season number, title, number of
 * parts, info text, home item, pack, cover and price. getSeasonFromJsonObject fills every field
 * from a JSON object. The class is Serializable with only String and Integer fields, so default
 * serialization covers it.
 */
package isee.vitrin.tvl.models;

import java.io.Serializable;

import org.json.JSONObject;

public class Season implements Serializable {

    private Integer id;
    private String title;
    /**
     * Read from the "movie_id" key, while the other multi-word keys use camelCase, e.g.
     * seasonNumber, numberOfParts and homeItem.
     */
    private Integer movie_id;
    private Integer seasonNumber;
    private Integer number_of_parts;
    private String info;
    private String home_item;
    private String pack;
    private String cover;
    private Integer price;



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMovie_id() {
        return movie_id;
    }

    public void setMovie_id(Integer movie_id) {
        this.movie_id = movie_id;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public Integer getNumber_of_parts() {
        return number_of_parts;
    }

    public void setNumber_of_parts(Integer number_of_parts) {
        this.number_of_parts = number_of_parts;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getHome_item() {
        return home_item;
    }

    public void setHome_item(String home_item) {
        this.home_item = home_item;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    /**
     * Sets all ten fields, five through getInt and five through getString. Any missing key or
     * unconvertible value throws inside the try, and the method returns null instead of a
     * half-filled Season, so callers must check for null.
     */
    public static Season getSeasonFromJsonObject(JSONObject object) {
        Season season ;
        try {
            season = new Season();
            season.setId(object.getInt("id"));
            season.setMovie_id(object.getInt("movie_id"));
            season.setSeasonNumber(object.getInt("seasonNumber"));
            season.setTitle(object.getString("title"));
            season.setNumber_of_parts(object.getInt("numberOfParts"));
            season.setHome_item(object.getString("homeItem"));
            season.setPack(object.getString("pack"));
            season.setCover(object.getString("cover"));
            season.setInfo(object.getString("info"));
            // price is read as an integer, unlike the string fields above it, so a JSON price that
            // getInt cannot convert fails the whole parse.
            season.setPrice(object.getInt("price"));

        } catch (Exception e) {
            return null;
        }
        return season;
    }
}
