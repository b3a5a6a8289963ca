/*
 * Borrows CardPresenter to create the card views, then binds a Movie by sizing the card's image,
 * setting getPersian_name as the title plus a content line, and loading a poster through Glide.
 * The base bind puts getImdb_rate in the content line. Subclasses call bindMovie with their own
 * line.
 */
package isee.vitrin.tvl.cards.presenters;

import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.Movie;

/**
 * Presents a movie of the media rows: its poster (pack), Persian name and IMDB rate.
 */
public class MediaMovieCardPresenter extends Presenter {
    private final int mWidth;
    private final int mHeight;
    private final CardPresenter mCardPresenter;

    public MediaMovieCardPresenter(int width, int height, boolean horizontalGrid) {
        mWidth = width;
        mHeight = height;
        // The views come from a CardPresenter built with the same size. bindMovie casts each view
        // to MainImageCardView, so CardPresenter must create that type.
        mCardPresenter = new CardPresenter(width, height, horizontalGrid);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return mCardPresenter.onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        bindMovie(viewHolder, (Movie) item, ((Movie) item).getImdb_rate());
    }

    /** Shows the movie with the given text under its name. */
    protected void bindMovie(ViewHolder viewHolder, Movie movie, String content) {
        MainImageCardView cardView = (MainImageCardView) viewHolder.view;
        // The size is reapplied on every bind, because a recycled view may have come from
        // elsewhere.
        cardView.setMainImageDimensions(mWidth, mHeight);
        cardView.setTitleText(movie.getPersian_name());
        cardView.setContentText(content);
        // getPack is used when it is non-null, and getHome_item otherwise. The mediaspinner
        // drawable shows as a thumbnail until the real image loads.
        Glide.with(cardView.getContext())
                .load(movie.getPack() != null ? movie.getPack() : movie.getHome_item())
                .thumbnail(Glide.with(cardView.getContext()).load(R.drawable.mediaspinner))
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
