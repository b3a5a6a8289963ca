/*
 * Binds a MovieRecommend by passing its movie to bindMovie, with a heart and getmNumFilm as the
 * content line in place of the IMDB rate.
 */
package isee.vitrin.tvl.cards.presenters;

import isee.vitrin.tvl.models.MovieRecommend;

/**
 * Presents a recommended movie with its count.
 */
public class PopularCardPresenter extends MediaMovieCardPresenter {

    public PopularCardPresenter(int width, int height, boolean horizontalGrid) {
        super(width, height, horizontalGrid);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        MovieRecommend recommend = (MovieRecommend) item;
        bindMovie(viewHolder, recommend.getmMovie(), "\u2764 " + recommend.getmNumFilm());
    }
}
