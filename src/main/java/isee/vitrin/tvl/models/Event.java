/*
 * Models one event with its title, date, highlight flag, tag, like count, genre and four quality
 * links, and parses it from a JSON object. Only getEventFromJsonObject fills all the fields
 * together; the accessors only hold values. Boxed fields stay null until they are set.
 */
package isee.vitrin.tvl.models;

import java.io.Serializable;

import org.json.JSONObject;

public class Event implements Serializable {
    private Integer id;
    private String title;
    /**
     * Kept as the unparsed string the JSON supplied, so callers must do any formatting or
     * comparison themselves.
     */
    private String date;
    private String item;
    /**
     * A boxed Boolean that is null when unset, so unboxing getHighlight on an event not built by
     * the parser throws.
     */
    private Boolean highlight;
    private Integer tag_id;
    private String link_720;
    private String link_4k;
    private String link_1080;
    private String link_480;
    private Integer numLikes;
    private String genre;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Boolean getHighlight() {
        return highlight;
    }

    public void setHighlight(Boolean highlight) {
        this.highlight = highlight;
    }

    public Integer getTag_id() {
        return tag_id;
    }

    public void setTag_id(Integer tag_id) {
        this.tag_id = tag_id;
    }

    public String getLink_720() {
        return link_720;
    }

    public void setLink_720(String link_720) {
        this.link_720 = link_720;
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

    public String getLink_480() {
        return link_480;
    }

    public void setLink_480(String link_480) {
        this.link_480 = link_480;
    }

    public Integer getNumLikes() {
        return numLikes;
    }

    public void setNumLikes(Integer numLikes) {
        this.numLikes = numLikes;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }


    /**
     * Needs all twelve keys. A missing or unconvertible value, or a null jsonObject, raises an
     * exception that the catch turns into null, so a caller gets either a fully filled event or
     * null.
     */
    public static Event getEventFromJsonObject(JSONObject jsonObject) {
        try {
            Event event = new Event();
            event.setId(jsonObject.getInt("id"));
            event.setTitle(jsonObject.getString("title"));
            event.setDate(jsonObject.getString("date"));
            // highlight must read as a boolean: a value such as 1 fails getBoolean and makes the
            // whole parse return null.
            event.setHighlight(jsonObject.getBoolean("highlight"));
            event.setTag_id(jsonObject.getInt("tag_id"));
            event.setItem(jsonObject.getString("item"));
            event.setLink_720(jsonObject.getString("link_720"));
            event.setLink_4k(jsonObject.getString("link_4k"));
            event.setLink_1080(jsonObject.getString("link_1080"));
            event.setLink_480(jsonObject.getString("link_480"));
            // numLikes is camelCase in the JSON while tag_id above is snake_case; each key must
            // match that spelling exactly.
            event.setNumLikes(jsonObject.getInt("numLikes"));
            event.setGenre(jsonObject.getString("genre"));
            return event;

        } catch (Exception e) {
            return null;
        }
    }

}
