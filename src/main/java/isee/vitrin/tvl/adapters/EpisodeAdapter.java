/*
 * Feeds a list of Episode items to a RecyclerView, binding each item's title and cover image and
 * sending clicks back to the hosting MovieActivity.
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
import isee.vitrin.tvl.models.Episode;

import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.MyViewHolder> {
    private List<Episode> episodeList;
    public Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, year;
        public ImageView cover;
        public LinearLayout episodeItem;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_episode_title);
            year = view.findViewById(R.id.text_episode_year);
            cover = view.findViewById(R.id.image_episode_cover);
            episodeItem = view.findViewById(R.id.item_episode);
        }
    }


    public EpisodeAdapter(List<Episode> episodeList,Context context) {
        this.episodeList = episodeList;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.episode_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Only the title and cover are bound; the year view keeps whatever the layout inflated.
        final Episode episode = episodeList.get(position);
        holder.title.setText(episode.getTitle());


        Glide.with(context).load(episode.getPack()).into(holder.cover);

        // With the holder marked non-recyclable, each row stays tied to the position captured by
        // the click listener below.
        holder.setIsRecyclable(false);

        /**
         * set click item
         * */
        holder.episodeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MovieActivity)context).prepareSelectedMovie(episodeList.get(position));
                ((MovieActivity)context).prepareSeriesRecommender();
            }
        });
    }

    @Override
    public int getItemCount() {
        return episodeList.size();
    }
}
