package isee.vitrin.tvl.cards.presenters;

import android.content.Context;

/**
 * Presents the home's panel cards: a Card with a local drawable, as an image card.
 */
public class IconCardPresenter extends ImageCardViewPresenter {

    public IconCardPresenter(Context context) {
        // Adds nothing to ImageCardViewPresenter; the name marks the home's panel rows.
        super(context);
    }
}
