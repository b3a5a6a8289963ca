/*
 * Models one episode of a season (its ids, part and season numbers, title, texts, price, and one
 * link per video quality) and builds it from a JSON object. getEpisodeFromJsonObject is the one
 * place that fills every field together; the getters and setters only hold values. All boxed
 * fields stay null until they are set.
 */
package isee.vitrin.tvl.models;

import java.io.Serializable;

import org.json.JSONObject;

public class Episode implements Serializable {

    /**
     * These Integer fields are boxed, so they stay null rather than zero when never set, and
     * unboxing a getter's result then throws.
     */
    private Integer id;
    /**
     * Ties the episode to its season by id. seasonNumber is a separate value read from its own
     * JSON key.
     */
    private Integer season_id;
    private Integer part;
    private String title;
    private String home_item;
    private String pack;
    private String cover;
    /**
     * One stream URL per quality, from 4K down to 480; the parser needs all four keys to be
     * present.
     */
    private String link_4k;
    private String link_1080;
    private String link_720;
    private String link_480;
    private String info;
    private Integer price;
    private Integer seasonNumber;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSeason_id() {
        return season_id;
    }

    public void setSeason_id(Integer season_id) {
        this.season_id = season_id;
    }

    public Integer getPart() {
        return part;
    }

    public void setPart(Integer part) {
        this.part = part;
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

    public String getLink_4k() {
        return link_4k;
    }

    public void setLink_4k(String link_4k) {
        this.link_4k = link_4k;
    }

    public String getLink_1080() {
        return link_1080;
    }

    public void setLink_1080(String link_1080) {
        this.link_1080 = link_1080;
    }

    public String getLink_720() {
        return link_720;
    }

    public void setLink_720(String link_720) {
        this.link_720 = link_720;
    }

    public String getLink_480() {
        return link_480;
    }

    public void setLink_480(String link_480) {
        this.link_480 = link_480;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }


    /**
     * Reads fourteen keys with the strict getInt and getString, which throw JSONException when a
     * key is absent or cannot be converted. The catch turns that failure, or a null jsonObject,
     * into null. So one missing key, for example no "price", discards the whole episode, and
     * callers must check for null.
     */
    public static Episode getEpisodeFromJsonObject(JSONObject jsonObject) {
        try {
            Episode episode = new Episode();
            episode.setId(jsonObject.getInt("id"));
            episode.setSeason_id(jsonObject.getInt("season_id"));
            episode.setPart(jsonObject.getInt("part"));
            episode.setTitle(jsonObject.getString("title"));
            // The JSON key is camelCase homeItem while the field is home_item; the key must keep
            // this exact spelling or every parse returns null.
            episode.setHome_item(jsonObject.getString("homeItem"));
            episode.setPack(jsonObject.getString("pack"));
            episode.setCover(jsonObject.getString("cover"));
            episode.setLink_4k(jsonObject.getString("link_4k"));
            episode.setLink_1080(jsonObject.getString("link_1080"));
            episode.setLink_720(jsonObject.getString("link_720"));
            episode.setLink_480(jsonObject.getString("link_480"));
            episode.setInfo(jsonObject.getString("info"));
            episode.setPrice(jsonObject.getInt("price"));
            // seasonNumber is camelCase in the JSON too, unlike season_id above.
            episode.setSeasonNumber(jsonObject.getInt("seasonNumber"));
            return episode;
        } catch (Exception e) {
            return null;
        }
    }

}
