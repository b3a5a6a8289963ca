/*
 * Builds a TV title bar that shows a clock, date, profile name and alert parsed from one title
 * string, plus a search orb and a notification badge that shows and hides a notification list. The
 * leanback title code reaches it through the TitleViewAdapter, whose setTitle feeds setClock. When
 * the view is built it inflates its layout, wires up the list and calls getNotifications, which
 * runs getAllNotifyTask off the main thread. The task filters and sorts the fetched items, appends
 * the highlighted ones to the list and sets the badge count; if the fetch fails, it schedules
 * another one a minute later. The list and badge sit in static fields so that the static
 * visibility helpers can reach them.
 */
package isee.vitrin.tvl.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.Notification;
import isee.vitrin.tvl.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import ru.nikartm.support.ImageBadgeView;

/**
 * This class is used to override the default TitleViewAdapter and allow
 * applications to provide customized views for the views in the TitleViewAdapter
 * and implement the desired functionality. This class should preferably be
 * used when the application title section needs more than a logo and title
 * and alternate themes. The class also implements a helper class provider
 * that can be used directly with Title Components fragment, which helps
 * implement many of the basic functionality of the TitleViewAdapter.
 */
public class CustomTitleView  extends RelativeLayout implements TitleViewAdapter.Provider {
    /**
     * Static, so getSpinnerVisible and setSpinnerVisible work without an instance; each
     * constructor call overwrites it with the newest instance's list.
     */
    private static RecyclerView recyclerView;
    private static ImageBadgeView imageBadgeView;
    /**
     * Connects the leanback title API to this view: title text goes through setClock parsing, a
     * badge drawable becomes the badge icon's background, and visibility flags are ignored.
     */
    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {return mSearchOrb;}
        @Override
        public void setOnSearchClickedListener(OnClickListener listener) {mSearchOrb.setOnOrbClickedListener(listener);}
        @Override
        public void setTitle(CharSequence titleText) {
            CustomTitleView.this.setClock(titleText);
        }
        public void setClock(CharSequence currentClock) {
            CustomTitleView.this.setClock(currentClock);
        }
        @Override
        public void setBadgeDrawable(Drawable drawable) {
            CustomTitleView.this.setBadgeDrawable(drawable);
        }
        @Override
        public void updateComponentsVisibility(int flags) {}
    };
    //components
    private final TextView mclock;
    private final TextView mdate;
    private final TextView mprofileName;
    private final ImageView mBadgeIcon;
    private final TextView mAlert;
    private final SearchOrbView mSearchOrb;


    public CustomTitleView(Context context) {this(context, null);}

    public CustomTitleView(Context context, AttributeSet attrs) {this(context, attrs, 0);}

    public CustomTitleView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.custom_title_view, this);
        mclock = root.findViewById(R.id.CustomTitle_clock);
        mdate = root.findViewById(R.id.CustomTitle_date);
        mprofileName = root.findViewById(R.id.CustomTitle_profileName);
        mBadgeIcon = root.findViewById(R.id.CustomTitle_BadgeIcon);
        mAlert = root.findViewById(R.id.CustomTitle_alertMsg);
        mSearchOrb = root.findViewById(R.id.CustomTitle_search);
        imageBadgeView = root.findViewById(R.id.notifications);
        recyclerView = findViewById(R.id.CustomTitle_rcycleNotify);
        // The notification badge shows and hides the list.
        imageBadgeView.setOnClickListener(view -> setSpinnerVisible(getSpinnerVisible() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // The notifications field is declared further down, but field initializers run right after
        // super(), so the adapter gets a non-null list, the same list object that onPostExecute
        // later appends to.
        notifyAdapter = new NotificationAdapter(notifications, getContext());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(notifyAdapter);
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);
        recyclerView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    Toast.makeText(context, "hasFocus", Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(context, "not", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Fetching starts as soon as the view is built; results arrive later on the main thread
        // through onPostExecute.
        getNotifications();
    }

    /**
     * Reads the server base from private preferences and appends the endpoint name directly, with
     * no separator, so the stored value must already end where the path begins. With no stored
     * base nothing is fetched, and unlike after a failed fetch, no retry is scheduled. Called from
     * the constructor and again by the retry that onPostExecute posts.
     */
    private void getNotifications() {
        try {
            SharedPreferences pref = getContext().getSharedPreferences("notifyCenterBox", Context.MODE_PRIVATE);
            String BASE_URL = pref.getString("notifyCenterKey", null);

            if (BASE_URL != null) {
                BASE_URL = BASE_URL + "getnotify";
                getAllNotifyTask task = new getAllNotifyTask();
                task.execute(BASE_URL);
            }

        } catch (Exception ignored) {
            Log.d("Notification", "Network error");
        }
    }

    /**
     * Requires at least one constructed instance, since it reads the static list field.
     */
    public static int getSpinnerVisible() {
        return recyclerView.getVisibility();
    }

    /**
     * When showing the list it asks for focus on it, so remote navigation lands on the
     * notifications; hiding only changes visibility.
     */
    public static void setSpinnerVisible(int value) {
        if (value == View.VISIBLE) {
            recyclerView.requestFocus();
        }
        recyclerView.setVisibility(value);

    }

    private List<Notification> notifications = new ArrayList<>();
    private NotificationAdapter notifyAdapter;
    public int start = 0;
    public  Handler handler = null;
    public static Runnable runnable = null;
    Animation animFadeIn;
    Animation animFadeOut;
    DrawerLayout drawer;

    // Text format: clock^date^profileName~alert
    public void setClock(CharSequence clock) {
        // For example, "12:00^Tue^Guest~Low signal" has its first '^' at 5, its last '^' at 9 and
        // '~' at 15, giving clock "12:00", date "Tue", name "Guest" and alert "Low signal". Both
        // '^' and '~' must be present, with '~' after the last '^', and the text must be a String
        // because it is cast. A null title leaves every view unchanged.
        if (clock != null) {
            String temp = (String) clock;

            int dateSeparator = temp.indexOf("^");
            int nameSeparator = temp.lastIndexOf("^");
            int alertSeparator = temp.lastIndexOf("~");

            // With a single '^', both separators are the same, so the date comes out empty and the
            // name starts right after that '^'.
            String clock_string = temp.substring(0, dateSeparator);
            String date_string = temp.substring(dateSeparator + 1, nameSeparator);
            String name_string = temp.substring(nameSeparator + 1, alertSeparator);
            String alert_string = temp.substring(alertSeparator + 1, clock.length());

            mclock.setText(clock_string);
            mdate.setText(date_string);
            mprofileName.setText(name_string);

            // An empty tail after '~' hides the alert line rather than showing blank text.
            if (TextUtils.isEmpty(alert_string)) {
                mAlert.setVisibility(View.GONE);
            } else {
                mAlert.setVisibility(View.VISIBLE);
                mAlert.setText(alert_string);
            }

            mclock.setVisibility(View.VISIBLE);
            mdate.setVisibility(View.VISIBLE);
            mprofileName.setVisibility(View.VISIBLE);
        }
    }

    public void setProfileName(CharSequence profilename) {
        if (profilename != null) {
            mprofileName.setText(profilename);
            mprofileName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The drawable goes on the badge icon's background, not its image; null keeps the current
     * background.
     */
    public void setBadgeDrawable(Drawable drawable) {
        if (drawable != null) {
            mBadgeIcon.setBackground(drawable);
        }
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return mTitleViewAdapter;
    }

    /**
     * Overrides directional focus inside the title bar: right follows the focused view's
     * nextFocusRight id, while up, left and down all follow its nextFocusLeft id. While the
     * notification list is showing, left and down go to the list and up goes back to the badge.
     * Ids are looked up with findViewById on this view, so a target outside the title bar resolves
     * to null and, like a target that is not focusable, falls back to the default search.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        View nextFocus = null;
        // 66 => right // 17 => left // 130 => down // 33 => up


        // Using this section for search programmatically
        /**
         * Important: we should make companents focusable(one by one) to use this techniqe
         * **/
        if (direction == View.FOCUS_RIGHT) {
            int code = focused.getNextFocusRightId();
            if (code != View.NO_ID) {
                nextFocus = findViewById(code);
            }
        }

        if (nextFocus == null) {
            if ((direction == View.FOCUS_UP) || (direction == View.FOCUS_LEFT) || (direction == View.FOCUS_DOWN)) {
                int code = focused.getNextFocusLeftId();
                if (getSpinnerVisible() == View.VISIBLE) {
                    code = recyclerView.getId(); // notification list id
                    if (direction == View.FOCUS_UP) {
                        code = imageBadgeView.getId(); // notification badge id
                    }
                }
                if (code != View.NO_ID) {
                    nextFocus = findViewById(code);
                }
            }
        }

        if ((nextFocus != null) && nextFocus.isFocusable()) {
            return nextFocus;
        }

        return super.focusSearch(focused, direction);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }


    /**
     * Fetches notifications on a background thread and applies them on the main thread; each fetch
     * uses a new instance, since an AsyncTask can be executed only once.
     */
    public class getAllNotifyTask extends AsyncTask<String, Object, List<Notification>> {

        @Override
        protected List<Notification> doInBackground(String... voids) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(voids[0]).build();
                // Any network, body or JSON failure returns null, and onPostExecute then fetches
                // again a minute later.
                String result = client.newCall(request).execute().body().string();
                List<Notification> items = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(result);
                for (int a = 0; a < jsonArray.length(); a++) {
                    Notification item = Notification.getNotificationFromJsonObject(jsonArray.getJSONObject(a));
                    // Keeps only items with flag 1 whose target contains the build version from
                    // Utils or equals the one fixed target string; entries that come back null
                    // from parsing are dropped.
                    if (item != null && item.getFlag() == 1 && (item.getTarget().contains(Utils.getBuildVersion()) || item.getTarget().equals("Tscobox"))) {
                        items.add(item);
                    }
                }
                return items;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Notification> notifications2) {
            if (notifications2 != null) {
                // Sorts by the natural order of Notification and then reverses, so the list ends
                // up in descending order of that comparison.
                Collections.sort(notifications2);
                Collections.reverse(notifications2);

                List<Notification> highlighted = new ArrayList<>();
                List<Notification> notSeen = new ArrayList<>();

                // Only items with highlight "1" are listed, and of those, the ones whose id Utils
                // does not record as seen are counted. With 5 items, 3 of them highlighted and 1
                // of those seen, the list gains 3 and the badge shows 2.
                for (Notification notify : notifications2
                ) {
                    if (notify.getHighlight().equals("1")) {
                        highlighted.add(notify);
                        if (!Utils.isNotifyLastSeen(String.valueOf(notify.getId()), (getContext()))) {
                            notSeen.add(notify);
                        }
                    }
                }

                // Appends rather than replaces, then tells the adapter its data changed so the
                // rows redraw.
                notifications.addAll(highlighted);
                notifyAdapter.notifyDataSetChanged();
                imageBadgeView.setBadgeValue(notSeen.size())
                        .setBadgeOvalAfterFirst(true)
                        .setBadgeTextSize(12)
                        .setMaxBadgeValue(999)
                        .setBadgePosition(1)
                        .setBadgeTextStyle(Typeface.NORMAL)
                        .setShowCounter(true)
                        .setBadgePadding(4);
            } else {
                // Retries once a minute while the server keeps failing.
                postDelayed(CustomTitleView.this::getNotifications, 60 * 1000);
            }


        }
    }

}
