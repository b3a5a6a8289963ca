package isee.vitrin.tvl.data.model;

import java.io.Serializable;

/**
 * One product of a channel (a live, a manual, a shop item or an event), as Gson reads it. The
 * type is not sent: the home sets it by the channel the item came from.
 */
public class ItemModel implements Serializable {
    private int id;
    private String name;
    private String subtitle;
    private String item;
    private String link;
    /**
     * Gson leaves type at 0; setType gives it meaning after parsing.
     */
    private int type;

    /**
     * Link and type are not set here: link stays null and type 0 until setType.
     */
    public ItemModel(int id, String title, String subtitle, String image) {
        this.id = id;
        this.name = title;
        this.subtitle = subtitle;
        this.item = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getItem() {
        return item;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
