package isee.vitrin.tvl.models;

/**
 * One drawer row: its icon and its name.
 */
public class DataModel {
    /**
     * Public fields with no accessors; callers set and read them directly.
     */
    public int icon;
    public String name;
}
