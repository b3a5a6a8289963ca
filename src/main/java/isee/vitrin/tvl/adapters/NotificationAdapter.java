/*
 * Shows notifications in a RecyclerView, one row per entry, each with a title, a date and an image
 * loaded by Glide. The adapter keeps the list it is given and reads it at bind time, so row count
 * and content follow that list as it stands then. Binding picks a seen or unseen text style from a
 * per-id check in Utils. It swaps row backgrounds between focus and normal drawables on hover and
 * focus, and hands the notification to Utils on click.
 */
package isee.vitrin.tvl.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.Notification;
import isee.vitrin.tvl.utils.Utils;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    private List<Notification> notifyList;
    /**
     * Each holder constructor overwrites this, so it points at the layout of whichever holder was
     * created last, not at any particular position.
     */
    public LinearLayout notifyItem;
    public Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, date;
        public ImageView detail;
        public LinearLayout notifyLayout;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notify_title);
            date = view.findViewById(R.id.notify_date);
            detail = view.findViewById(R.id.notify_detail);
            notifyLayout = view.findViewById(R.id.notify_layout);
            notifyItem = notifyLayout;
        }
    }

    public NotificationAdapter(List<Notification> notifyList, Context context) {
        this.notifyList = notifyList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notify_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Notification notification = notifyList.get(position);
        holder.title.setText(notification.getTitle());
        holder.date.setText(notification.getDate());
        // getItem() supplies the source Glide loads into the detail image, with the request tied
        // to the adapter's context rather than the row view.
        Glide.with(context).load(notification.getItem()).into(holder.detail);

        // A seen row is greyed; an unseen one gets the layout's own look back, as a recycled holder
        // may have shown a seen one.
        if (Utils.isNotifyLastSeen(String.valueOf(notification.getId()), context)) {
            // The lookup gets the id as text, so id 42 is checked as "42"; seen rows get the
            // normal drawable behind title and date plus the seen text color.
            holder.title.setBackground(context.getResources().getDrawable(R.drawable.notify_normal));
            holder.title.setTextColor(context.getResources().getColor(R.color.seenTextNotification));
            holder.date.setBackground(context.getResources().getDrawable(R.drawable.notify_normal));
            holder.date.setTextColor(context.getResources().getColor(R.color.seenTextNotification));
        } else {
            // Null clears any background left on a recycled view by a seen binding or by an
            // earlier focus or hover change.
            holder.title.setBackground(null);
            holder.title.setTextColor(context.getResources().getColor(R.color.panelcolor));
            holder.date.setBackground(null);
            holder.date.setTextColor(context.getResources().getColor(R.color.panelcolor));
        }

        // Listeners are set again on every bind, replacing those from an earlier binding of this
        // holder, so each refers to the current notification and holder.
        holder.notifyLayout.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent motionEvent) {
                // Only the enter action gives the focus look; exit, move and any other hover
                // action set the normal drawable on all three views.
                if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    holder.detail.setBackground(context.getResources().getDrawable(R.drawable.notify_focus));
                    holder.title.setBackground(context.getResources().getDrawable(R.drawable.notify_focus));
                    holder.date.setBackground(context.getResources().getDrawable(R.drawable.notify_focus));
                } else {
                    holder.detail.setBackground(context.getResources().getDrawable(R.drawable.notify_normal));
                    holder.title.setBackground(context.getResources().getDrawable(R.drawable.notify_normal));
                    holder.date.setBackground(context.getResources().getDrawable(R.drawable.notify_normal));
                }
                // Returning false leaves the hover event unconsumed, so the view's own hover
                // handling still runs.
                return false;
            }
        });

        holder.notifyLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus from a remote or keyboard gives the same look as a hover enter, keeping
                // the three backgrounds in step either way.
                if (hasFocus) {
                    holder.detail.setBackground(context.getResources().getDrawable(R.drawable.notify_focus));
                    holder.title.setBackground(context.getResources().getDrawable(R.drawable.notify_focus));
                    holder.date.setBackground(context.getResources().getDrawable(R.drawable.notify_focus));
                } else {
                    holder.detail.setBackground(context.getResources().getDrawable(R.drawable.notify_normal));
                    holder.title.setBackground(context.getResources().getDrawable(R.drawable.notify_normal));
                    holder.date.setBackground(context.getResources().getDrawable(R.drawable.notify_normal));
                }
            }
        });

        holder.notifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click acts on the notification captured at the row's latest bind.
                Utils.notifySelector(notification, context);
            }
        });

    }

    @Override
    public int getItemCount() {
        return notifyList.size();
    }
}
