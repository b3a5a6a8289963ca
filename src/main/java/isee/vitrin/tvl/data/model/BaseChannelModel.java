/*
 * Generic holder for one channel response: a description, a standard string and a list of products
 * of type T, which Api fills with either ItemModel or LiveItemModel.
 */
package isee.vitrin.tvl.data.model;

import java.util.ArrayList;

public class BaseChannelModel<T> {
    private String description;
    private String standard;
    private ArrayList<T> products;

    public String getDescription() {
        return description;
    }

    public String getStandard() {
        return standard;
    }

    public ArrayList<T> getProducts() {
        return products;
    }

    public BaseChannelModel(String description, String standard , ArrayList<T> products) {
        this.description = description;
        this.standard = standard;
        this.products = products;
    }
}
