package isee.vitrin.tvl.cards.presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import isee.vitrin.tvl.models.Card;

/**
 * Base presenter that casts items to Card and views to T, so subclasses handle only typed binding.
 */
public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {

    private static final String TAG = "AbstractCardPresenter";
    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Creates the card view.
     */
    protected abstract T onCreateView();

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();

        return new ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items must be Card instances; anything else throws ClassCastException.
        onBindViewHolder((Card) item, (T)viewHolder.view);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindViewHolder((T)viewHolder.view);
    }

    /**
     * Binds the data from the Card to the cardView. Note that the the cardView may be reused so make
     * sure all data is reset (like visibility and nullable views)
     */
    public abstract void onBindViewHolder(Card card, T cardView);

    /**
     * Subclasses may override to release resources when a card is recycled.
     */
    public void onUnbindViewHolder(T cardView) {
        // no op
    }
}
