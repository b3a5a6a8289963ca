/*
 * Lists seasons in a RecyclerView as rows with a title and a Glide-loaded image. A click tells the
 * hosting MovieActivity to show that season and set up its episodes; with any other kind of
 * Context the click does nothing.
 */
package isee.vitrin.tvl.adapters;

import android.content.Context;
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
import isee.vitrin.tvl.models.Season;

import java.util.List;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.MyViewHolder> {
    private List<Season> seasonList;
    /**
     * Both this and imageItem are overwritten by every holder constructor, so they hold the views
     * of the most recently created row.
     */
    public LinearLayout item_season;
    public Context context;
    public ImageView imageItem;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView seasonImage;
        public LinearLayout seasonLayout;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_season_title);
            seasonImage = view.findViewById(R.id.image_season_image);
            seasonLayout = view.findViewById(R.id.item_season);
            imageItem = seasonImage;
            item_season = seasonLayout;
        }
    }

    public SeasonAdapter(List<Season> seasonList, Context context) {
        this.seasonList = seasonList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.season_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Season season = seasonList.get(position);
        holder.title.setText(season.getTitle());
        // The season's home item is the image source Glide loads into the row.
        Glide.with(context).load(season.getHome_item()).into(holder.seasonImage);

        holder.seasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instanceof check guards both casts; prepareSelectedMovie receives the whole
                // season and runs before setEpisodeAdapter, which receives only the season's id.
                if (context instanceof MovieActivity) {
                    ((MovieActivity) context).prepareSelectedMovie(season);
                    ((MovieActivity) context).setEpisodeAdapter(season.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is the size of the constructor's list, read anew on each call.
        return seasonList.size();
    }
}
