/*
 * Feeds FilimoMovie items to a RecyclerView as cards showing name, year and cover. A click checks
 * a stored login flag: a logged-in user is sent to an external app, chosen by package name, with a
 * link built from the movie uid, and the play is logged through Utils. A user who is not logged in
 * gets a dialog instead.
 */
package isee.vitrin.tvl.adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.dialogs.PlayMovieAlert_Dialog;
import isee.vitrin.tvl.models.FilimoMovie;
import isee.vitrin.tvl.utils.Utils;

import java.util.List;

public class FilimoMovieAdapter extends RecyclerView.Adapter<FilimoMovieAdapter.MyViewHolder> {
    private List<FilimoMovie> moviesList;
    public Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, year;
        public ImageView cover;
        public LinearLayout movieItem;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_movie_title);
            year = view.findViewById(R.id.text_movie_year);
            cover = view.findViewById(R.id.image_movie_cover);
            movieItem=view.findViewById(R.id.item_movie);
        }
    }


    public FilimoMovieAdapter(List<FilimoMovie> moviesList,Context context) {
        this.moviesList = moviesList;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movie_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final FilimoMovie movie = moviesList.get(position);
        holder.title.setText(movie.getPersianName());
        holder.year.setText(movie.getYear());


        // Loads the pack image, falling back to the home item image when pack is null.
        Glide.with(context).load(movie.getPack()==null?movie.getHomeItem():movie.getPack()).into(holder.cover);
        // Rows are not recycled, so the position and movie captured by the listener stay matched
        // to their row.
        holder.setIsRecyclable(false);

        /**
         * set click item
         * */
        holder.movieItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag defaults to false, so a missing preference counts as logged out.
                SharedPreferences preferences = context.getSharedPreferences("UserLoginState", Context.MODE_PRIVATE);
                boolean isLogin = preferences.getBoolean("login", false);
                // When logged in, opens the Filimo TV app by package for this movie uid and logs
                // the play. If that app is missing, a toast tells so.
                if (isLogin) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("https://m.filimo.com/m/"+movie.getMovie_uid()))
                                .setPackage("com.sabaidea.filimo.tv"));

                        // Logging runs only after startActivity returns; if no app handles the
                        // intent, the exception skips it and a toast shows the message.
                        Utils utils=new Utils(context);
                        utils.setFilimoLog(movie.getMovieID());
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "com.sabaidea.filimo.tv : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The context must be an Activity, since the dialog is shown through its
                    // fragment manager and is also handed the context.
                    PlayMovieAlert_Dialog dialog = new PlayMovieAlert_Dialog();
                    dialog.setContext(context);
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dialog.show(((Activity) context).getFragmentManager(), "");
                }

            }
        });



    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
