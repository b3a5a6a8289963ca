package isee.vitrin.tvl.models;

import android.content.Context;

import isee.vitrin.tvl.utils.Utils;

/**
 * A card of the panel and genre rows: a title, a description, and its image either as a local
 * drawable's name or as a URL.
 */
public class Card {

    /** Card kinds, the keys of CardPresenterSelector's presenter map. */
    public enum Type {
    }

    /**
     * Integer rather than int, so a card whose id was never set holds null.
     */
    private Integer id;
    private String title;
    private String description;
    private String localImageResourceName;
    private String imageUrl;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocalImageResourceName() {
        return localImageResourceName;
    }

    public void setLocalImageResource(String localImageResourceName) {
        this.localImageResourceName = localImageResourceName;
    }

    /**
     * Looks the name up through Utils.getImage on every call. The name comes from
     * setLocalImageResource, whose name differs from this getter's.
     */
    public int getLocalImageResourceId(Context context) {
        return Utils.getImage(context, localImageResourceName);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
