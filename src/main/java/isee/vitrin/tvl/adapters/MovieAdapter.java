/*
 * RecyclerView adapter that binds each Movie to a movie_item view: getPersian_name as the title,
 * and getHome_item loaded by Glide as the cover. The context given at construction decides what a
 * click does. Inside a MovieActivity, the click updates that screen in place with
 * prepareSelectedMovie and then prepareMovieRecommender. Elsewhere, it starts a new MovieActivity
 * with the movie under MovieActivity.MOVIE.
 */
package isee.vitrin.tvl.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.activities.MovieActivity;
import isee.vitrin.tvl.models.Movie;

import java.util.List;

/**
 * Lists movies; a click shows the movie in the hosting movie screen, or opens the movie screen
 * from anywhere else.
 */
public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MyViewHolder> {
    /**
     * The caller's list is kept by reference, so later changes to it show only after a notify
     * call.
     */
    private List<Movie> movieList;
    /**
     * This context serves both Glide and the click branch.
     */
    public Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView cover;
        public LinearLayout movieLayout;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_movie_title);
            cover = view.findViewById(R.id.image_movie_cover);
            movieLayout = view.findViewById(R.id.item_movie);
        }
    }

    public MovieAdapter(List<Movie> movieList, Context context) {
        this.movieList = movieList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movie_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The movie is final so the listener can capture it. Each bind installs a new listener, so
        // a recycled row always opens the movie it now shows.
        final Movie movie = movieList.get(position);
        holder.title.setText(movie.getPersian_name());
        Glide.with(context).load(movie.getHome_item()).into(holder.cover);

        holder.movieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the list already sits in a movie screen, that screen is refreshed with the
                // movie and its recommendations, instead of stacking a second movie screen.
                if (context instanceof MovieActivity) {
                    ((MovieActivity) context).prepareSelectedMovie(movie);
                    ((MovieActivity) context).prepareMovieRecommender();
                } else {
                    Intent intent = new Intent(context, MovieActivity.class);
                    intent.putExtra(MovieActivity.MOVIE, movie);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return movieList.size();
    }
}
