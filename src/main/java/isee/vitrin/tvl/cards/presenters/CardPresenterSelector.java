/*
 * Chooses the presenter for leanback rows: a Card item gets a freshly built
 * ImageCardViewPresenter, and any other item gets null.
 */
package isee.vitrin.tvl.cards.presenters;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import isee.vitrin.tvl.models.Card;

import java.util.HashMap;

public class CardPresenterSelector extends PresenterSelector {

    private final Context mContext;
    private final HashMap<Card.Type, Presenter> presenters = new HashMap<>();

    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // A new presenter is created for every card
        if (item instanceof Card) {
            // Each presenter is built with the context stored at construction.
            return new ImageCardViewPresenter(mContext);
        }

        return null;
    }
}
