/*
 * Presents apps as 100 by 100 icon views in a leanback list, where each item is a package name
 * string and an empty one shows an add icon. For a named package the icon comes from
 * PackageManager through AppDetail.
 */
package isee.vitrin.tvl.cards.presenters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.leanback.widget.Presenter;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.AppDetail;

public class AppListPresenter extends Presenter {

    private static final int GRID_ITEM_WIDTH = 100;
    private static final int GRID_ITEM_HEIGHT = 100;
    /**
     * Overwritten on each bind, so getPackageName returns the package of the most recently bound
     * item, not of a clicked or selected one.
     */
    private String packageName = "";
    private Context context;

    public String getPackageName() {
        return packageName;
    }

    public AppListPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        LinearLayout l = new LinearLayout(parent.getContext());
        l.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));

        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ImageView imageView = (ImageView) viewHolder.view;
        // Items must be strings; a null or empty name takes the add-icon branch.
        packageName = (String) item;
        PackageManager pm = context.getPackageManager();
        try {
            if (TextUtils.isEmpty(packageName)) {
                imageView.setImageResource(R.drawable.add_selector);
            } else {
                // A package that is not installed makes getPackageInfo throw; the catch below
                // prints the trace and the view keeps its previous image.
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                if (pi != null) {
                    AppDetail mAppDetail = new AppDetail(pm, pi.applicationInfo);
                    imageView.setImageDrawable(mAppDetail.getIcon());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    @Override
    public void setOnClickListener(ViewHolder viewHolder, View.OnClickListener listener) {
        super.setOnClickListener(viewHolder, listener);
    }

}
