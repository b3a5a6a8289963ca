/*
 * Offers installed apps in a six-column leanback grid and returns the pick as an activity result.
 * AppGridFragment fills the grid from Utils.loadApplications and, on a click, calls the activity's
 * choose. The optional delete button calls onDeleteClicked. Both paths end in finishWith, which
 * copies the caller's "application" value into the result and finishes with RESULT_OK.
 */
package isee.vitrin.tvl.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.cards.presenters.AppListPresenter;
import isee.vitrin.tvl.models.AppDetail;
import isee.vitrin.tvl.utils.Utils;

/**
 * Picks an installed app for a tile of the home's apps row, or deletes the tile when that was
 * offered ("show_delete"). The result carries the chosen "package_name" or "delete", and the
 * tile's row ("application") as it was given.
 */
public class ApplicationList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_list);
        // When "show_delete" is absent it defaults to false. GONE hides the delete button and
        // leaves no gap where it would be.
        boolean showDelete = getIntent().getBooleanExtra("show_delete", false);
        findViewById(R.id.application_delete).setVisibility(showDelete ? View.VISIBLE : View.GONE);
        // The grid fragment is added only on first creation; after a recreation the framework
        // restores it, and replacing again would rebuild it needlessly.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(R.id.application_grid, new AppGridFragment()).commit();
    }

    public void onDeleteClicked(View view) {
        // The result carries "delete" as true and no package name.
        finishWith(new Intent().putExtra("delete", true));
    }

    void choose(String packageName) {
        finishWith(new Intent().putExtra("package_name", packageName));
    }

    private void finishWith(Intent result) {
        // When the caller sent no "application" extra, -1 goes back in its place.
        result.putExtra("application", getIntent().getIntExtra("application", -1));
        setResult(RESULT_OK, result);
        finish();
    }

    public static class AppGridFragment extends VerticalGridFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
            gridPresenter.setNumberOfColumns(6);
            setGridPresenter(gridPresenter);
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new AppListPresenter(getActivity()));
            // The adapter holds package-name strings, not AppDetail objects, which is why the
            // click handler casts the item to String.
            for (AppDetail app : Utils.loadApplications(getActivity()))
                adapter.add(app.getPackageName());
            setAdapter(adapter);
            // The cast means this fragment works only inside ApplicationList.
            setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) ->
                    ((ApplicationList) getActivity()).choose((String) item));
        }
    }
}
