/*
 * Shows one genre's movies in a five-column leanback grid. The activity only adds
 * GenreGridFragment on first creation. The fragment reads the Genre from the intent, titles the
 * grid with getPname, and fetches the genre's movies through MovieController from the server
 * stored in preferences. A click opens MovieActivity with the clicked Movie.
 */
package isee.vitrin.tvl.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;

import isee.vitrin.tvl.activities.MovieActivity;
import isee.vitrin.tvl.cards.presenters.MediaMovieCardPresenter;
import isee.vitrin.tvl.controllers.MovieController;
import isee.vitrin.tvl.models.Genre;
import isee.vitrin.tvl.models.Movie;

import java.util.List;

/**
 * A genre's movies in a grid, for the genre under "selectedgenre"; a movie opens the movie screen.
 */
public class GridExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, since after a recreation the framework
        // restores the existing one.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new GenreGridFragment()).commit();
    }

    public static class GenreGridFragment extends VerticalGridFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The caller must put a Genre under "selectedgenre", because getPname and getId are
            // called on it directly.
            Genre genre = (Genre) getActivity().getIntent().getSerializableExtra("selectedgenre");
            setTitle(genre.getPname());
            VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
            gridPresenter.setNumberOfColumns(5);
            setGridPresenter(gridPresenter);
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new MediaMovieCardPresenter(220, 300, false));
            setAdapter(adapter);

            // The server comes from the "serverCenterKey" preference, with the given default
            // string when it was never saved.
            String server = getActivity().getSharedPreferences("serverCenterBox", MODE_PRIVATE).getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
            List<Movie> movies = new MovieController(getActivity(), server).getMoviByGenre(genre.getId());
            // A null result leaves the grid empty; the movies are otherwise inserted at the start
            // of the adapter.
            if (movies != null)
                adapter.addAll(0, movies);

            setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
                Intent intent = new Intent(getActivity(), MovieActivity.class);
                // The cast holds because only Movie objects from getMoviByGenre are added to this
                // adapter.
                intent.putExtra(MovieActivity.MOVIE, (Movie) item);
                startActivity(intent);
            });
        }
    }
}
