package isee.vitrin.tvl.cards.presenters;

import android.content.Context;

import androidx.leanback.widget.ImageCardView;

/**
 * The image card of the home and partner rows: leanback's ImageCardView, with its info_field.
 */
public class MainImageCardView extends ImageCardView {

    public MainImageCardView(Context context) {
        // Same as ImageCardView; MediaMovieCardPresenter casts its card views to this type.
        super(context);
    }
}
