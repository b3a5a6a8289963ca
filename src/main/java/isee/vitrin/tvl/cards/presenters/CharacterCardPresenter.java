/*
 * Creates a CharacterCardView for each card through AbstractCardPresenter, and binds by handing
 * the whole Card to the view's updateUi.
 */
package isee.vitrin.tvl.cards.presenters;

import android.content.Context;

import isee.vitrin.tvl.cards.CharacterCardView;
import isee.vitrin.tvl.models.Card;

/**
 * Presents genre cards as round character cards.
 */
public class CharacterCardPresenter extends AbstractCardPresenter<CharacterCardView> {

    public CharacterCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected CharacterCardView onCreateView() {
        return new CharacterCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, CharacterCardView cardView) {
        cardView.updateUi(card);
    }
}
