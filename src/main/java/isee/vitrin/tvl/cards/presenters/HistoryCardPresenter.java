package isee.vitrin.tvl.cards.presenters;

import isee.vitrin.tvl.models.MovieHistory;

/**
 * Presents a movie of the user's watch history with the minutes watched.
 */
public class HistoryCardPresenter extends MediaMovieCardPresenter {

    public HistoryCardPresenter(int width, int height, boolean horizontalGrid) {
        super(width, height, horizontalGrid);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        MovieHistory history = (MovieHistory) item;
        // The minutes watched are followed by a fixed unit label under the movie's name.
        bindMovie(viewHolder, history.getmMovie(), history.getmDuration() + " \u062f\u0642\u06cc\u0642\u0647");
    }
}
