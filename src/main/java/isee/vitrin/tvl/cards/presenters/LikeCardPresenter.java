package isee.vitrin.tvl.cards.presenters;

import isee.vitrin.tvl.models.Movie;

/**
 * Presents a movie of the users' ranking with its number of likes.
 */
public class LikeCardPresenter extends MediaMovieCardPresenter {

    public LikeCardPresenter(int width, int height, boolean horizontalGrid) {
        super(width, height, horizontalGrid);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Movie movie = (Movie) item;
        // The like count is shown after a fixed symbol in the content line.
        bindMovie(viewHolder, movie, "\u2764 " + movie.getNum_likes());
    }
}
