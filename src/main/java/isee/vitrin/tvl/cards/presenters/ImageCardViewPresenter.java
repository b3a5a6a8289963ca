/*
 * Creates a leanback ImageCardView per card. The card's image comes from a local drawable when the
 * Card names one, and otherwise from its URL through Glide.
 */
package isee.vitrin.tvl.cards.presenters;

import android.content.Context;

import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.Glide;

import isee.vitrin.tvl.models.Card;

/**
 * Presents a Card as an image card: its title, description and image.
 */
public class ImageCardViewPresenter extends AbstractCardPresenter<ImageCardView> {

    public ImageCardViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected ImageCardView onCreateView() {
        return new ImageCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());
        // A non-null local resource name wins even if an image URL is also set. The drawable is
        // looked up by id with no theme.
        if (card.getLocalImageResourceName() != null)
            cardView.setMainImage(getContext().getResources().getDrawable(card.getLocalImageResourceId(getContext()), null));
        else
            Glide.with(getContext()).load(card.getImageUrl()).into(cardView.getMainImageView());
    }
}
