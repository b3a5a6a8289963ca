/*
 * Draws each row header of a leanback list with an icon and two labels taken from its
 * IconHeaderItem, and dims headers that are not selected.
 */
package isee.vitrin.tvl.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import isee.vitrin.tvl.R;

public class IconHeaderItemPresenter extends RowHeaderPresenter {

    private static final String TAG = "IconHeaderItemPresenter";
    private float mUnselectedAlpha;//透明度

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Reads the unselected alpha fraction from resources; one value is shared by all holders
        // and refreshed each time a holder is created.
        mUnselectedAlpha = parent.getResources().getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);

        View root = null;
        Context context = parent.getContext();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        root = li.inflate(R.layout.icon_header_item, null);
        ViewHolder v = new ViewHolder(root);
        return v;
    }


    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // The item must be a ListRow whose header is an IconHeaderItem, or the casts throw.
        ListRow row = (ListRow) item;
        IconHeaderItem headerItem = (IconHeaderItem) row.getHeaderItem();
        View rootView = holder.view;

        ImageView imageView = rootView.findViewById(R.id.header_icon);
        int resId = headerItem.getIconResId();
        // A resource id takes precedence; otherwise the Drawable is shown, which may be null.
        if (resId != IconHeaderItem.ICON_NONE) {
            imageView.setImageDrawable(rootView.getResources().getDrawable(resId, null));
        } else {
            imageView.setImageDrawable(headerItem.getDrawableIcon());
        }


        TextView engtxt = holder.view.findViewById(R.id.english_header_label);
        TextView farstxt = holder.view.findViewById(R.id.persian_header_label);

        engtxt.setText(headerItem.getmEname());
        farstxt.setText(headerItem.getmPname());
    }

    @Override
    protected void onSelectLevelChanged(ViewHolder holder) {
        // Alpha rises linearly from the unselected value at level 0 to 1 at level 1; with an
        // unselected value of 0.5 and a level of 0.5, alpha is 0.75.
        holder.view.setAlpha(mUnselectedAlpha + holder.getSelectLevel() * (1.0f - mUnselectedAlpha));
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
