/*
 * Immutable record of one game entry returned by GameApi.getGames; the constructor sets all eleven
 * fields once and each getter returns its field unchanged.
 */
package isee.vitrin.tvl.data.model;

public class GameModel {
    private final int id;
    private final String englishName;
    private final String persianName;
    private final String homeItem;
    private final String pack;
    private final String cover;
    /**
     * Field names such as update_URL and version_number are the JSON keys that the default Gson
     * built in RetrofitClientGames matches, so renaming a field changes which key fills it.
     */
    private final String update_URL;
    private final String version_number;
    private final String store;
    private final String packageName;
    /**
     * order and id are plain ints, so a response that lacks either key leaves it at 0 rather than
     * null.
     */
    private final int order;

    public GameModel(int id, String englishName, String persianName, String homeItem, String pack, String cover, String update_URL, String version_number, String store, String packageName, int order) {
        this.id = id;
        this.englishName = englishName;
        this.persianName = persianName;
        this.homeItem = homeItem;
        this.pack = pack;
        this.cover = cover;
        this.update_URL = update_URL;
        this.version_number = version_number;
        this.store = store;
        this.packageName = packageName;
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getPersianName() {
        return persianName;
    }

    public String getHomeItem() {
        return homeItem;
    }

    public String getPack() {
        return pack;
    }

    public String getCover() {
        return cover;
    }

    public String getUpdate_URL() {
        return update_URL;
    }

    public String getVersion_number() {
        return version_number;
    }

    public String getStore() {
        return store;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getOrder() {
        return order;
    }
}
