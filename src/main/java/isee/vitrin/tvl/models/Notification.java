/*
 * Parses one notify center message into a Notification and lets a list of them be sorted by id.
 * getNotificationFromJsonObject writes the fields directly, with no setters, so after parsing an
 * instance is only read through its getters. Being Serializable, a parsed notification can be
 * handed to the screen that shows it as an Intent extra.
 */
package isee.vitrin.tvl.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A message from the notify center: its detail (image, video, page or text) and the link that
 * "more" follows. Sorting orders by id, oldest first.
 */
public class Notification implements Serializable, Comparable<Notification> {
    private Integer id;
    private String title;
    private String message;
    private String date;
    private String item;
    private String detailType;
    private String details;
    private String linkType;
    private String link;
    private String storeName;
    private String uri;
    private String target;
    private String highlight;
    /**
     * id and flag are the only numeric fields; every other one, date included, keeps the JSON
     * value as a string.
     */
    private Integer flag;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getItem() {
        return item;
    }

    public String getDetailType() {
        return detailType;
    }

    public String getDetails() {
        return details;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getLink() {
        return link;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getUri() {
        return uri;
    }

    public String getTarget() {
        return target;
    }

    public String getHighlight() {
        return highlight;
    }

    public Integer getFlag() {
        return flag;
    }

    /**
     * Every key is required: one missing key returns null.
     */
    public static Notification getNotificationFromJsonObject(JSONObject object) {
        // id and flag are read with getInt, so a value that is not a number throws and the whole
        // notification is dropped as null.
        try {
            Notification notification = new Notification();
            notification.id = object.getInt("id");
            notification.title = object.getString("title");
            notification.message = object.getString("message");
            notification.date = object.getString("date");
            notification.item = object.getString("item");
            notification.detailType = object.getString("detailType");
            notification.details = object.getString("details");
            notification.linkType = object.getString("linkType");
            notification.link = object.getString("link");
            notification.storeName = object.getString("storeName");
            notification.uri = object.getString("uri");
            notification.target = object.getString("target");
            notification.highlight = object.getString("highlight");
            notification.flag = object.getInt("flag");
            return notification;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int compareTo(Notification other) {
        // Integer.compareTo orders ascending, so ids 3, 9 and 7 sort to 3, 7, 9; every parsed
        // notification has an id, as getInt never yields null.
        return id.compareTo(other.getId());
    }
}
