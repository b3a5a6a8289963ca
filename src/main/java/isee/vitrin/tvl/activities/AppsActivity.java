/*
 * Lists every launcher activity installed on the device in a grid and starts the chosen app when a
 * cell is clicked. onCreate runs loadApps, which fills the apps list and keeps the PackageManager.
 * loadGridView then binds that list to the grid, and addClickListener resolves a launch intent
 * from the same list by position, so the three calls must stay in that order. A home key press
 * opens MainActivity and finishes this screen.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.AppDetail;

import java.util.ArrayList;
import java.util.List;

public class AppsActivity extends Activity {
    /**
     * Set in loadApps and reused by the click listener to build launch intents.
     */
    private PackageManager manager;
    /**
     * Shared by the adapter and the click handler, and a grid position indexes straight into it,
     * so it must not be changed after the adapter is set.
     */
    private List<AppDetail> apps;
    private GridView grid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        loadApps();
        loadGridView();
        addClickListener();
    }

    private void addClickListener() {
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the package name is used, so the click starts that package's default launch
                // intent, not necessarily the exact activity shown in the cell.
                Intent i = manager.getLaunchIntentForPackage(apps.get(position).getPackageName().toString());
                startActivity(i);
            }
        });
    }

    private void loadGridView() {
        grid=findViewById(R.id.appsGridView);
        // The adapter is given R.layout.list_item, but getView inflates grid_item itself, so only
        // grid_item shapes the cells.
        ArrayAdapter<AppDetail> adapter=new ArrayAdapter<AppDetail>(this,R.layout.list_item,apps){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as is and only its icon and label are rebound, read
                // from apps rather than from getItem.
                if (convertView==null){
                    convertView=getLayoutInflater().inflate(R.layout.grid_item,null);
                }
                ((ImageView)convertView.findViewById(R.id.application_icon)).setImageDrawable(apps.get(position).getIcon());
                ((TextView)convertView.findViewById(R.id.application_name)).setText(apps.get(position).getName());
                return (convertView);
            }
        };
        grid.setAdapter(adapter);

    }

    public void loadApps() {
        manager = getPackageManager();
        apps = new ArrayList<AppDetail>();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities a home screen would list;
        // flags 0 add no filtering.
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        for (ResolveInfo ri : availableActivities) {
            AppDetail app = new AppDetail();
            app.setmName(ri.loadLabel(manager).toString());
            app.setmPackageName(ri.activityInfo.packageName);
            app.setmIcon(ri.activityInfo.loadIcon(manager));
            apps.add(app);
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The home key returns to the main screen
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                Intent intent = new Intent(AppsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }

        // Even after MainActivity is started and this screen finished, the key still goes to the
        // default dispatch.
        return super.dispatchKeyEvent(event);

    }
}
