/*
 * ItemModel with a deeplink string and a player flag added; Api's events endpoint returns items of
 * this type.
 */
package isee.vitrin.tvl.data.model;

public class LiveItemModel extends ItemModel {
    private final String deeplink;
    /**
     * Boxed Boolean, so it stays null when the JSON has no player key.
     */
    private final Boolean player;

    public LiveItemModel(int id, String title, String subtitle, String image, String deeplink, Boolean player) {
        super(id, title, subtitle, image);
        this.deeplink = deeplink;
        this.player = player;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public Boolean getPlayer() {
        return player;
    }
}
