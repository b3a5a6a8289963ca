/*
 * Builds a Leanback TV home screen whose rows hold settings shortcuts, server-fed content (events,
 * movies, games, manuals, shop and live items), a user-edited app row and fixed app shortcuts.
 * onActivityCreated sets the call order. The update check and notification timer start first, then
 * the background and title setup. Each load* method then appends its row to rowsAdapter_Main at
 * once, and Retrofit callbacks or AsyncTasks fill it later. ItemViewClickedListener routes clicks
 * by item class and ItemModel type. Two one-shot Timers, re-armed through a main-thread Handler,
 * drive the background image and the clock title.
 */
package isee.vitrin.tvl.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import isee.vitrin.tvl.BuildConfig;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.activities.AppsActivity;
import isee.vitrin.tvl.activities.MediaActivity;
import isee.vitrin.tvl.activities.MovieActivity;
import isee.vitrin.tvl.activities.NumAuthActivity;
import isee.vitrin.tvl.activities.OtaActivity;
import isee.vitrin.tvl.activities.OtherMediaActivity;
import isee.vitrin.tvl.activities.ProfileActivity;
import isee.vitrin.tvl.activities.SearchActivity;
import isee.vitrin.tvl.activities.SetupActivity;
import isee.vitrin.tvl.activities.UpdateActivity;
import isee.vitrin.tvl.adapters.ApplicationList;
import isee.vitrin.tvl.adapters.IconHeaderItem;
import isee.vitrin.tvl.adapters.IconHeaderItemPresenter;
import isee.vitrin.tvl.cards.presenters.CardPresenter;
import isee.vitrin.tvl.cards.presenters.IconCardPresenter;
import isee.vitrin.tvl.cards.presenters.MyListRowPresnter;
import isee.vitrin.tvl.controllers.UserCotroller;
import isee.vitrin.tvl.data.model.BaseChannelModel;
import isee.vitrin.tvl.data.model.GameModel;
import isee.vitrin.tvl.data.model.ItemModel;
import isee.vitrin.tvl.data.model.LiveItemModel;
import isee.vitrin.tvl.data.services.RetrofitClient;
import isee.vitrin.tvl.data.services.RetrofitClientGames;
import isee.vitrin.tvl.dialogs.PlayMovieAlert_Dialog;
import isee.vitrin.tvl.media.VideoExampleWithExoPlayerActivity;
import isee.vitrin.tvl.models.AppDetail;
import isee.vitrin.tvl.models.Card;
import isee.vitrin.tvl.models.ChannelContents;
import isee.vitrin.tvl.models.FilimoMovie;
import isee.vitrin.tvl.models.Game;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.models.Notification;
import isee.vitrin.tvl.models.User;
import isee.vitrin.tvl.models.VideoContent;
import isee.vitrin.tvl.utils.Utils;
import isee.vitrin.tvl.wizards.WizardLEDActivity;

import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * As a BrowseFragment, each ListRow added to rowsAdapter_Main becomes a header on the left with a
 * horizontal row of items. The fragment's title slot carries the status string that updateStatus
 * rebuilds on every tick.
 */
public class MainFragment extends BrowseFragment {
    private static final String TAG ="MainFragment";

    /**
     * Package names used three ways: searchApp checks them against launcher packages, the store
     * links are built from them, and the fixed shortcut rows store them as AppDetail package
     * names.
     */
    public static final String SHAD_PACKAGE ="ir.medu.shad";
    public static final String INSTAGRAM_PACKAGE ="com.instagram.android";
    public static final String WHATSAPP_PACKAGE ="com.whatsapp";
    public static final String SKYPE_PACKAGE ="com.skype.raider";

    public static final String BOMBSQUAD_PACKAGE ="net.froemling.bombsquad";
    public static final String BOMBSQUAD_PACKAGE_MAIN ="net.froemling.bombsquad.BombSquad";

    /**
     * Despite the _MAIN suffix this value is a package name: loadDigitalLifeApps2 passes it to
     * setmPackageName, so a click looks it up among launcher packages like any other package.
     */
    public static final String DIGIKALA_PACKAGE_MAIN="com.digikala";

    public static final String BBCRACING_PACKAGE_MAIN="com.vectorunit.purple.googleplay.Purple";

    public static final String ASPHALT_PACKAGE="com.gameloft.android.ANMP.GloftA8HM";

    public static final String SNNAPFOOD_PACKAGE="com.zoodfood.android";
    public static final String DIVAR_PACKAGE="ir.divar";
    public static final String ALIBABA_PACKAGE="ir.alibaba";
    public static final String SNNAP_PACKAGE="cab.snapp.passenger";
    public static final String TAPSI_PACKAGE="taxi.tap30.passenger";
    public static final String SNNAPMARKET_PACKAGE="com.snappmarket";
    public static final String PINKET_PACKAGE="com.pinket.app";
    public static final String ALOPEYK_PACKAGE="com.alopeyk.customer";
    public static final String GYMSHOW_PACKAGE="ir.eritco.gymShowTV";

    public static final String Live_PACKAGE="org.nextllc.live";
    public static final String SHOP_PACKAGE="org.nextllc.shop";



    public static final String FILIMO_PACKAGE_MAIN="com.aparat.filimo.tv.ui.activities.MainActivity";
    public static final String NAMAVA_PACKAGE_SPLASH="com.shatelland.namava.tv.ui.activities.SplashActivity";
    public static final String NAMAVA_PACKAGE_MAIN="com.shatelland.namava.tv";
    public static final String NAMAVA_PACKAGE_PLAYER="com.shatelland.namava.tv.ui.activities.PlayerActivity";



    public static final String PLAYSTORE_PACKAGE="com.android.vending";
    public static final String KANAPEH_PACKAGE="com.spbtv.kanape";
    public static final String TAMAHSAKHANE_PACKAGE="ir.asiatech.tamashakhoneh";
    public static final String TELEWEBION_PACKAGE="tv.telewebion";
    /**
     * Built by concatenation, so changing ASPHALT_PACKAGE changes this value too; the same holds
     * for every constant here built from a package prefix.
     */
    public static final String ASPHALT_PACKAGE_MAIN=ASPHALT_PACKAGE+".MainActivity";
    public static final String FILIMO_PACKAGE="com.sabaidea.filimo.tv";


    public static final String KANAPEH_PACKAGE_MAIN="com.sabacell.kanape.MainActivity";
    public static final String TAMAHSAKHANE_PACKAGE_MAIN="com.mobilemedia.tamashakhane";
    public static final String PLAYSTORE_PACKAGE_MAIN="com.android.vending.AssetBrowserActivity";
    public static final String BAZAR_PACKAGE_MAIN="com.farsitel.bazaar.ui.splash.SplashActivity";
    public static final String AAP_PACKAGE="com.sibche.aspardproject.app";

    public static final String ANTENNA_PACKAGE="com.farakav.antentv";
    public static final String ANTENNA_PACKAGE_MAIN=ANTENNA_PACKAGE+".app.SplashActivity";
    public static final String TELEWEBION_TV_PACKAGE="tv.telewebion";
    public static final String TELEWEBION_TV_PACKAGE_MAIN="net.telewebion.ui.activity.SplashActivity";

    public static final String CHROME_PACKAGE="com.android.chrome";
    public static final String MOZILA_PACKAGE="org.mozilla.tv.firefox";

    public static final String TELEWEBION_PACKAGE_MAIN="net.telewebion.ui.activity.SplashActivity";

    public static final String MIRROR_PACKAGE="com.softwinner.miracastReceiver";
    /**
     * MIRROR_PACKAGE and this class name together form the explicit component that panelCast
     * starts through launchComponent.
     */
    public static final String MIRROR_PACKAGE_MAIN=MIRROR_PACKAGE+".Miracast";

    public static final String BAZAR_PACKAGE="com.farsitel.bazaar";

    public static final String SETTINGS_ANDROID="com.android.settings";
    /**
     * The $ joins a nested class to its outer class, the binary-name form that ComponentName needs
     * for an inner activity class.
     */
    public static final String SETTINGS_ANDROID_SOUND=SETTINGS_ANDROID+".Settings$SoundSettingsActivity";

    public static final String WHATSAPP_PACKAGE_MAIN=WHATSAPP_PACKAGE+".Main";

    public static final String INSTAGRAM_PACKAGE_MAIN="com.instagram.android.activity.MainTabActivity";

    public static final String SKYPE_PACKAGE_MAIN="com.skype4life.MainActivity";

    public static final String SHAD_PACKAGE_MAIN=SHAD_PACKAGE+".MainActivity";

    public static final String GYMSHOW_PACKAGE_MAIN=GYMSHOW_PACKAGE+".MainActivity";


    /**
     * Package of the TV settings app; panelWifi, panelBluetooth, panelDisplay and panelSound pair
     * it with the SETTINGS_ANDROID_TV_* class names below.
     */
    public static final String SETTINGS_ANDROID_TV="com.android.tv.settings";
    public static final String OVERVIEW_PACKAGE="com.android.systemui";

    public static final String OVERVIEW_PACKAGE_MAIN=OVERVIEW_PACKAGE+".recents.RecentsActivity";

    public static final String SETTING_NOTIFICATION="isee.vitrin.notification";
    public static final String SETTING_NOTIFICATION_MAIN="isee.vitrin.notification.DrawerActivity";

    /**
     * Class name that panelFile pairs with FILEMANAGER_PACKAGE to start the file manager
     * component.
     */
    public static final String FILEMANAGER_PACKAGE_MAIN="com.softwinner.TvdFileManager.MainUI";


    public static final String SETTINGS_ANDROID_TV_MAIN=SETTINGS_ANDROID_TV+".MainSettings";
    public static final String SETTINGS_ANDROID_TV_BLUTOOTH=SETTINGS_ANDROID_TV+".accessories.AddAccessoryActivity";
    /**
     * SETTINGS_ANDROID_TV_WIFI and SETTINGS_ANDROID_TV_NETWORK name the same activity class, so
     * either one starts the same screen.
     */
    public static final String SETTINGS_ANDROID_TV_WIFI=SETTINGS_ANDROID_TV+".connectivity.NetworkActivity";
    public static final String SETTINGS_ANDROID_TV_SOUND=SETTINGS_ANDROID_TV+".device.sound.SoundActivity";
    public static final String SETTINGS_ANDROID_TV_DISPLAY=SETTINGS_ANDROID_TV+".device.display.DisplayActivity";
    public static final String SETTINGS_ANDROID_TV_LANGUAGE=SETTINGS_ANDROID_TV+".system.LanguageActivity";
    public static final String SETTINGS_ANDROID_TV_NETWORK=SETTINGS_ANDROID_TV+".connectivity.NetworkActivity";

    public static final String  BBCRACING_PACKAGE="com.vectorunit.purple.googleplay";
    /**
     * Not final, unlike its neighbours, so it can be reassigned at runtime. panelFile reads
     * whatever value it holds at the moment of the call.
     */
    public static  String FILEMANAGER_PACKAGE="com.softwinner.TvdFileManager";




    /**
     * Request code for ApplicationList; onActivityResult acts only on a result that carries this
     * code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_APPLICATION_LIST=30;
    /**
     * Marker strings stored in applicationRowAdapter in place of package names. The presenter and
     * openApplication tell them apart from real packages with contains() on the item text.
     */
    public static final String ADD_APP_PLUS="addApp";
    public static final String ADD_APP_LISTACTIVITY="applicaton_List";
    /**
     * Marker items appended after the movie rows; a click on one opens the matching full-list
     * activity instead of launching an app.
     */
    public static final String MOVIE_SEE_MORE="movie_more_see";
    public static final String MOVIE_SEE_MORE_FILIMO="movie_more_see_filimo";
    /**
     * PREFERENCES_LIST names the SharedPreferences file, and PREFERENCES_NAMES is the key inside
     * it that holds the user app row as a JSON array of package names.
     */
    private static final String PREFERENCES_NAMES="applications_number";
    private static final String PREFERENCES_LIST = "applications";
    /**
     * Both delays are milliseconds for one-shot Timers. The status loop re-arms after each run,
     * which refreshes the clock about every 300 ms. The background timer is restarted on each
     * selection change.
     */
    private static final int STATUS_UPDATE_DELAY = 300;
    private static final int BACKGROUND_UPDATE_DELAY = 300;
    /**
     * Milliseconds after onActivityCreated before readyToGetNotifyTask posts getNotifications to
     * the main thread.
     */
    private static final int NOTIFY_DELAY = 3000;
    /**
     * Number of movies PrepareMovieTask shows before it appends the see-more marker.
     */
    public static final int NUMBER_OF_LAST_FILMS = 8;
    public static final int NUMBER_OF_LAST_FILIMO = 8;
    /**
     * Version code of the installed build; getUpdateTask compares the server's versionCode against
     * it to decide whether to open UpdateActivity.
     */
    public Integer appVersionCode = BuildConfig.VERSION_CODE;




    /**
     * Created with the looper of the constructing thread, which is the main thread for a fragment.
     * Timer tasks post their work here so they can touch views. PrepareMovieTask also schedules
     * its retry here, and onDestroy clears every pending message.
     */
    private final Handler mHandler = new Handler();
    private Drawable mDefaultBackground;
    private Timer mBackgroundTimer;
    /**
     * Cover URL of the selected Movie, or the "" literal for any other kind of item;
     * UpdateBackgroundTask reads it once the selection delay has passed.
     */
    private String mBackgroundUri="";
    private Timer mStatusTimer;
    private DateFormat mTimeFormat;
    private Timer mTimerNotify;
    private PackageManager manager;
    /**
     * Set in setupUIElements and read on every status tick, so it must exist before the first tick
     * 300 ms later.
     */
    private ConnectivityManager cm;
    /**
     * Both URL fields are written from background threads inside the task classes, just before
     * each request is built.
     */
    private String GAME_API_URL;
    private String MOVIE_API_URL;
    private static Integer CHECKCOUNT = 5;
    private BackgroundManager mBackgroundManager;
    private DisplayMetrics mMetrics;
    private ProgressDialog mProgressDialog;




    private LinkedHashMap<String,String> moviesMap=new LinkedHashMap<>();

    /**
     * Insertion-ordered, so loadPanel emits cards in the order createCategories put them. Each key
     * is a drawable name, and each value holds the English title followed by the Persian
     * description.
     */
    private LinkedHashMap<String,List<String>> panelMap=new LinkedHashMap<>();
    private LinkedHashMap<String,String> vodMap = new LinkedHashMap<>();
    /**
     * Package names of the user app row in display order, without the two marker items. A
     * package's adapter position is its index here plus 2. onActivityResult edits this list and
     * saves it as JSON.
     */
    private List<String> appNames=new ArrayList<>();
    private Integer currentRowNum=0;
    private Integer couter_ckeck=currentRowNum;

    /**
     * Must stay declared before applicationRowAdapter. Field initializers run top to bottom, so
     * moving this line below it would hand the adapter a null presenter.
     */
    private ApplicationItemPresenter mAppPresenter=new ApplicationItemPresenter();

    /**
     * Outer adapter holding every row. It is created in onActivityCreated before loadRows, because
     * every load* method adds its row to it.
     */
    private ArrayObjectAdapter rowsAdapter_Main;
    private ArrayObjectAdapter applicationRowAdapter=new ArrayObjectAdapter(mAppPresenter);
    /**
     * Row adapters are kept as fields because network callbacks fill them after their rows are
     * already on screen.
     */
    private ArrayObjectAdapter seeBeyondlistRowAdapter;
    private ArrayObjectAdapter FilimolistRowAdapter;
    private ArrayObjectAdapter panellistRowAdapter;
    private ArrayObjectAdapter gamelistRowAdapter;
    private ArrayObjectAdapter liveListAdapter;
    private ArrayObjectAdapter productListAdapter;
    private ArrayObjectAdapter manualListAdapter;
    private ArrayObjectAdapter eventListAdapter;

    /**
     * Each prepare* callback increments this when a response arrives; prepareFilimo increments it
     * twice. Whichever callback reads exactly 6 right after its own increment cancels
     * mProgressDialog.
     */
    private int loadedChannelsCounter = 0;


    /**
     * A second main-thread handler, used only by readyToGetNotifyTask to start the notification
     * fetch.
     */
    private final Handler mHandlerTaskNotify=new Handler();


    /**
     * Order matters here. createCategories must fill panelMap before loadRows reads it.
     * setupUIElements sets cm and mTimeFormat before the first status tick 300 ms later.
     * mProgressDialog and rowsAdapter_Main must exist before loadRows starts the callbacks that
     * use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the update check on a worker thread. Any failure inside the task, in the network
        // or in parsing, returns null, and nothing is shown.
        JsonUpdateRequest();

        // Cancelling an earlier timer keeps a repeated onActivityCreated from scheduling two
        // notification fetches.
        if(mTimerNotify!=null)
            mTimerNotify.cancel();
        // Unseen highlighted notifications open on their own once the home has loaded.
        mTimerNotify = new Timer();
        mTimerNotify.schedule(new readyToGetNotifyTask(), NOTIFY_DELAY);

        // Spinner dialog that the content callbacks cancel once loadedChannelsCounter reaches 6.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getResources().getString(R.string.genre_loading));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        prepareBackgroundManager();


        createCategories();
        setupUIElements();

        // A single row presenter, with shadows turned off, is shared by every row added to
        // rowsAdapter_Main.
        MyListRowPresnter rowPresenter=new MyListRowPresnter();
        rowPresenter.setShadowEnabled(false);
        rowsAdapter_Main = new ArrayObjectAdapter(rowPresenter);

        loadRows();

        // Listeners are attached only after all rows have been added.
        setupEventListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Wraps each Movie as a VideoContent under one ChannelContents with a fixed published id and
     * name. It then hands that to the CreateChannelInMainScreen task together with the activity.
     */
    private void createChannelInMain(List<Movie> movieList) {

        ChannelContents channelContents=new ChannelContents();
        channelContents.setChannelPublishedId(1212L);
        channelContents.setmName("TSCO");

        List<VideoContent> videoContentList=new ArrayList<>();
        for(Movie movie:movieList){
            videoContentList.add(new VideoContent(movie));
        }

        channelContents.setmVideos(videoContentList);
        new ChannelContents.CreateChannelInMainScreen(getActivity()).execute(channelContents);


    }

    /**
     * Attaches the BackgroundManager to the activity window, which must happen before
     * updateBackground calls setDrawable. It also records the screen size in pixels, which
     * updateBackground asks Glide to load.
     */
    private void prepareBackgroundManager() {


        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mDefaultBackground = ContextCompat.getDrawable(getContext(), R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);


        Locale faLocale = new Locale("fa_IR");

        Configuration config = getResources().getConfiguration();
        config.setLocale(faLocale);
        config.setLayoutDirection(faLocale);

        config.getLayoutDirection();

    }

    /**
     * Builds the locale time format and the connectivity manager that updateStatus reads, requests
     * the optional logo and installs icon headers. It then starts both one-shot timers.
     */
    private void setupUIElements() {

        mTimeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
        setBrandColor(ContextCompat.getColor(getContext(), R.color.Transparent));
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        final SharedPreferences logoImagePreferences = getActivity().getApplicationContext().getSharedPreferences("logoImgBox", Context.MODE_PRIVATE);
        String logoImageUrl = logoImagePreferences.getString("logoImgKey", "");
        // When the key is absent, the "" default literal comes back and the reference check skips
        // the download. A stored URL string is a different object and passes the check.
        if(logoImageUrl!=null && logoImageUrl!="")
            getDrawableFromUrl(logoImageUrl);



        // Every row header, whatever its row, is drawn by a new IconHeaderItemPresenter, which
        // uses the icon set in each IconHeaderItem.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                return new IconHeaderItemPresenter();
            }
        });

        // Both timers fire once after 300 ms. Later runs come from updateStatus re-arming itself
        // and from selection changes restarting the background timer.
        startBackgroundTimer();
        startStatusTaskTimer();
    }

    /**
     * Starts getDrawablefromUrlTask; when its result is not null, it becomes the fragment's badge.
     */
    private void getDrawableFromUrl(String logoImageUrl) {
        try {
            new getDrawablefromUrlTask().execute(logoImageUrl);
        }catch (Exception e ){
            System.out.println(e);
        }
    }

    /**
     * Search opens SearchActivity. Item clicks and selections go to the two listener classes
     * defined below.
     */
    private void setupEventListeners() {

        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));

            }
        });

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    /**
     * Loads the image at uri, scaled to the screen size, and sets it as the window background at
     * alpha 44 of 255, dimmed under the rows.
     */
    private void updateBackground(String uri) {
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;


        // The != "" check compares references. The "" literal set by ItemViewSelectedListener
        // skips the whole block, so the background stays as it was. An empty string from elsewhere
        // is a different object and reaches the else branch.
        if (uri != "" && uri !=null) {
            if (!TextUtils.isEmpty(uri)) {
                Glide.with(getActivity())
                        .load(uri)
                        .into(new SimpleTarget<Drawable>(width, height) {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> glideAnimation) {
                                resource.setAlpha(44);
                                mBackgroundManager.setDrawable(resource);
                            }
                        });
            }
            else {

                // Loads the bundled bg_new drawable at full alpha when the uri is an empty string
                // that is not the literal.
                Glide.with(getActivity())
                        .asDrawable()
                        .load(getResources().getDrawable(R.drawable.bg_new))
                        .into(new SimpleTarget<Drawable>(width, height){
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                mBackgroundManager.setDrawable(resource);
                            }
                        });

            }

            // The one-shot timer has already fired; cancel ends its thread until the next
            // selection starts a new timer.
            mBackgroundTimer.cancel();
        }
    }

    /**
     * Cancel-then-create keeps a single pending status tick. updateStatus calls this after every
     * run, so the title refreshes about every STATUS_UPDATE_DELAY ms until onDestroy cancels the
     * timer.
     */
    private void startStatusTaskTimer() {
        if (mStatusTimer != null) {
            mStatusTimer.cancel();
        }
        mStatusTimer = new Timer();
        mStatusTimer.schedule(new StatusTimerTask(),STATUS_UPDATE_DELAY);
    }

    /**
     * Restarted on every selection change, so only the last selection within 300 ms loads a
     * background. For example, moving across three movie cards in 200 ms loads only the third
     * card's cover.
     */
    private void startBackgroundTimer() {
        if (mBackgroundTimer != null) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(),BACKGROUND_UPDATE_DELAY);
    }

    /**
     * Draws the user app row, whose items are all Strings: either a marker or a package name.
     */
    private class ApplicationItemPresenter extends Presenter {

        private static final int GRID_ITEM_WIDTH = 80;
        private static final int GRID_ITEM_HEIGHT = 80;
        private static final int ANIMATION_DURATION = 10;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {

            LinearLayout ll = new LinearLayout(parent.getContext());
            // Sizes are given in pixels, not dp.
            ll.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));



            final ImageView imgview = new ImageView(ll.getContext());
            imgview.setLayoutParams(new android.view.ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
            // The highlight drawable starts at alpha 20; animateIconBackground changes its alpha
            // when focus changes.
            imgview.setBackgroundResource(R.drawable.steps_selected);
            imgview.getBackground().setAlpha(20);

            imgview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    animateIconBackground(imgview.getBackground(),hasFocus);
                }
            });

            // Only the ImageView is wrapped in the ViewHolder. The LinearLayout above supplies the
            // context and is not added to the view hierarchy.
            return new ViewHolder(imgview);
        }
        /**
         * Animates the drawable's alpha property over 10 ms: from 0 to 255 on focus and from 255
         * to 0 on blur.
         */
        private void animateIconBackground(final Drawable background, final boolean hasFocus) {
            if (hasFocus) {
                ObjectAnimator.ofInt(background, "alpha", 0, 255).setDuration(ANIMATION_DURATION).start();
            } else {
                ObjectAnimator.ofInt(background, "alpha", 255, 0).setDuration(ANIMATION_DURATION).start();
            }
        }

        /**
         * Chooses the image from the item text, then attaches the long-press editor for the slot.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ImageView imageView = (ImageView)viewHolder.view;
            PackageManager pckManager = getActivity().getPackageManager();

            try {

                // Markers are checked before package lookup: the list-activity marker shows the
                // apps icon and the add marker shows the plus icon.
                if(((String) item).contains(ADD_APP_PLUS)){
                    imageView.setImageResource(R.drawable.add);
                }else if(((String) item).contains(ADD_APP_LISTACTIVITY)){
                    imageView.setImageResource(R.drawable.apps);
                }
                else {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed. The catch below prints it, and the long-press listener further
                    // down is then never attached.
                    PackageInfo pakinfo = pckManager.getPackageInfo((String) item, 0);

                    if (pakinfo != null) {

                        AppDetail app = new AppDetail(pckManager, pakinfo.applicationInfo);

                        // A remote icon URL takes precedence over the drawable read from the
                        // installed package.
                        if(app.getIconURL()!=null){
                            Glide.with(imageView.getContext())
                                    .load(app.getIconURL())
                                    .into(imageView);
                        }else{

                            imageView.setImageDrawable(app.getIcon());
                        }
                    }
                }
                imageView.setClickable(true);
                imageView.bringToFront();
                // A long press opens ApplicationList for this slot, with the index taken from
                // appNames. A marker gives -1. For pkgB in the row [apps, add, pkgA, pkgB], the
                // index is 1.
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                    // Reference comparison against the "" literal, so any package name or marker
                    // string makes isDelete true.
                    boolean isDelete = (String) item != "";
                        openApplicationList(1, appNames.indexOf((String) item) , isDelete, REQUEST_CODE_APPLICATION_LIST);
                        return true;
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }

    /**
     * Routes a click by the item's class. For ItemModel it routes by the type number that the
     * prepare* callbacks assign: 0 manual, 1 live, 2 shop, 3 event.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The Movie goes to MovieActivity as the SelectedMovie extra, so Movie must remain
            // Parcelable or Serializable for putExtra to accept it.
            if (item instanceof Movie) {
                Movie movie = (Movie) item;
                Intent intent = new Intent(getActivity(), MovieActivity.class);
                intent.putExtra("SelectedMovie",movie);
                getActivity().startActivity(intent);

            }
            else if(item instanceof ItemModel){
                ItemModel model=(ItemModel) item;

                // Manual items are played in the ExoPlayer activity and passed as the manual
                // extra.
                if(model.getType()==0){
                    Intent intent = new Intent(getActivity(), VideoExampleWithExoPlayerActivity.class);
                    intent.putExtra("manual", model);
                    startActivity(intent);
                }
                else if(model.getType()==1){
                    // Opens the fixed TELEWEBION_PACKAGE app when a launcher entry for it exists,
                    // otherwise its store page. The clicked item's own data is not passed on.
                    if (searchApp(loadApps(), TELEWEBION_PACKAGE)) {
                        openApplication(TELEWEBION_PACKAGE);
                    }else {
                        launchPackageInBazar(TELEWEBION_PACKAGE);
                    }
                }

                else if(model.getType()==2){
                    // The shop app opens only after GetLatestVersionCode finds the installed
                    // version equal to the server's. Without the app, SetupActivity starts with
                    // SHOP_URL as UpdateType.
                    if (searchApp(loadApps(), SHOP_PACKAGE)) {
                       new GetLatestVersionCode(model,SHOP_PACKAGE).execute(Utils.SHOP_URL);
                    }else {
                        Intent myIntent = new Intent(getActivity(), SetupActivity.class);
                        myIntent.putExtra("UpdateType", Utils.SHOP_URL);
                        getActivity().startActivity(myIntent);
                    }
                }

                else if(model.getType()==3){
                    // Type 3 is assigned only in prepareEvents, whose items arrive as
                    // LiveItemModel, so the cast holds for items from the events row.
                    LiveItemModel liveItemModel=(LiveItemModel)model;
                    // getPlayer() chooses the path. One path is the live player app, behind the
                    // same version check as the shop. The other is an app named by the item's
                    // deeplink, which is used here as a package name.
                    if (liveItemModel.getPlayer()) {
                        if (searchApp(loadApps(), Live_PACKAGE)) {
                            new GetLatestVersionCode(model,Live_PACKAGE).execute(Utils.LIVE_URL);
                        }else {
                            Intent myIntent = new Intent(getActivity(), SetupActivity.class);
                            myIntent.putExtra("UpdateType", Utils.LIVE_URL);
                            getActivity().startActivity(myIntent);
                        }
                    }
                    else {
                        if (searchApp(loadApps(), liveItemModel.getDeeplink())) {
                            openApplication(liveItemModel.getDeeplink());
                        }else {
                            launchPackageInBazar(liveItemModel.getDeeplink());
                        }
                    }

                }
            }

            else if(item instanceof FilimoMovie){

                // Login comes from the UserLoginState flag; without it, PlayMovieAlert_Dialog is
                // shown instead of the movie.
                SharedPreferences prefs = getActivity().getSharedPreferences("UserLoginState", Context.MODE_PRIVATE);
                boolean loginState = prefs.getBoolean("login", false);

                if (loginState == true) {
                    Intent intent;
                    FilimoMovie filimoMovie = (FilimoMovie) item;
                    try {
                       // The movie is opened by URL through an explicit package; if that app is
                       // absent, a toast tells so.
                       getActivity().startActivity(intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://m.filimo.com/m/" + filimoMovie.getMovie_uid()))
                              .setPackage("com.sabaidea.filimo.tv"));

                        // The log call runs only after startActivity returns, so a missing app
                        // leaves no log entry.
                        new Utils(getActivity()).setFilimoLog(filimoMovie.getMovieID());
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), FILIMO_PACKAGE + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }


                } else {

                    PlayMovieAlert_Dialog alert = new PlayMovieAlert_Dialog();
                    alert.setContext(getActivity());
                    alert.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    alert.show(getActivity().getFragmentManager(), "");

                }


            }
            else if(item instanceof AppDetail) {

                // Shortcut cards open their app when it has a launcher activity. Otherwise the
                // provider chosen when the card was built decides which store page opens.
                AppDetail app=(AppDetail)item;
                if (searchApp(loadApps(), app.getPackageName())) {
                    openApplication(app.getPackageName());
                }else{
                    if(app.getmProvider().equals(AppDetail.STORE_BAZAR))
                    launchPackageInBazar(app.getPackageName());
                    else
                    launchPackageInGooglPlay(app.getPackageName());
                }
            }
            else if(item instanceof Card) {
                // Card titles are the English panel strings that createCategories put into
                // panelMap. The first contains() match wins, so if one title contained another,
                // the earlier test here would take the click.
                Card card=(Card)item;
                if(card.getTitle().contains(getResources().getString(R.string.english_panel_wifi)))
                    panelWifi();
                else if(card.getTitle().contains(getResources().getString(R.string.english_panel_profile)))
                    panelEnter();
                else if(card.getTitle().contains(getResources().getString(R.string.english_panel_bluetooth)))
                    panelBluetooth();
                else if(card.getTitle().contains(getResources().getString(R.string.english_panel_cast)))
                    panelCast();
                else if(card.getTitle().contains(getResources().getString(R.string.english_panel_fileManager)))
                    panelFile();
                else if(card.getTitle().contains(getResources().getString(R.string.english_panel_update)))
                    panelUpdate();
                else if(card.getTitle().contains(getResources().getString(R.string.english_panel_display)))
                    panelDisplay();
                else if(card.getTitle().contains(getResources().getString(R.string.english_panel_sound)))
                    panelSound();
                else if(card.getTitle().contains(getResources().getString(R.string.english_panel_led)))
                    panelLED();

            }
            else if(item instanceof String) {
                // Any other String is a marker item or a package name from the user app row.
                String packageName=(String) item;

               if(TextUtils.equals(packageName, MOVIE_SEE_MORE)){
                    Intent intent = new Intent(getActivity(), MediaActivity.class);
                    getActivity().startActivity(intent);
                }
               else if(TextUtils.equals(packageName, MOVIE_SEE_MORE_FILIMO)){
                    Intent intent = new Intent(getActivity(), OtherMediaActivity.class);
                    getActivity().startActivity(intent);
                }
               else
                openApplication(packageName);
            }

        }
    }

    /**
     * Each selection resets mBackgroundUri, sets it only for a Movie, and restarts the background
     * timer.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {

            // Logs the selected row's header name; every row in this fragment is built with an
            // IconHeaderItem.
            Log.d(TAG,row.getHeaderItem().getName().toString());
            mBackgroundUri = "";

            if (item instanceof Movie) {
                Movie movie = (Movie) item;
                mBackgroundUri = movie.getCover();
            }
            startBackgroundTimer();

        }
    }

    /**
     * Opens the store's detail page for packageTarget through an intent bound to the store
     * package. Returns false when that store is missing or any other exception occurs.
     */
    public boolean launchPackageInBazar(String packageTarget) {
        try{
            Intent intent  = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://details?id="+packageTarget));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
            return true;

        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Tries the web store page first and falls back to the store: scheme.
     */
    public void launchPackageInGooglPlay(String packageTarget ){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + packageTarget)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // Fallback when no activity handles the web store URL; if this scheme is not handled
            // either, a toast tells so.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("store://details?id="
                        + packageTarget)));
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(getActivity(), packageTarget + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Exact package-name match over the list. A null key never matches. A package with no launcher
     * activity is not in the list, so it counts as absent.
     */
    private boolean searchApp(List<AppDetail> apps,String key){
        for(AppDetail app:apps){
            if(app.getPackageName().equals(key)){
                return true;
            }
        }
        return false;
    }
    /**
     * Queries every activity with MAIN and LAUNCHER, so an app with several launcher activities
     * appears once per activity. Each call asks the PackageManager again; loadApplicationsRecycle
     * calls it once per stored package.
     */
    public List<AppDetail> loadApps() {
        manager = getActivity().getPackageManager();

        List<AppDetail> apps = new ArrayList<AppDetail>();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);

        for (ResolveInfo ri : availableActivities) {

            AppDetail app = new AppDetail();
            app.setmName(ri.loadLabel(manager).toString());
            app.setmPackageName(ri.activityInfo.packageName);
            app.setmIcon(ri.activityInfo.loadIcon(manager));
            apps.add(app);

        }

        return apps;
    }
    /**
     * Returns the versionCode of an installed package, or -100 when the package is not found.
     * GetLatestVersionCode then sees a mismatch and starts SetupActivity, unless the server itself
     * reports -100.
     */
    private int getAppVersion(String appName){
        int currentVersion = 0;
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(appName, 0);
            currentVersion=packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            currentVersion=-100;
        }
        return currentVersion;
    }
    /**
     * Builds the title from the clock, the Jalali date, the stored user name and the alert text.
     * An exception anywhere in the try is swallowed, and the timer is re-armed either way, so the
     * loop keeps running.
     */
    private void updateStatus() {

        try {
            SharedPreferences preferences = getActivity().getSharedPreferences("UserName", Context.MODE_PRIVATE);
            String title = preferences.getString("username", "");

            SharedPreferences alertCenterPrefs = getActivity().getApplicationContext().getSharedPreferences("alertCenterBox", Context.MODE_PRIVATE);
            String eitalla_alert_title = alertCenterPrefs.getString("alertCenterKey", "");
            Date currentTime = new Date(System.currentTimeMillis());
            // ^ separates time, date and user name, and ~ comes before the alert text. For
            // example, a stored name with no alert text ends in "name~". These separators define
            // the title string's format.
            setTitle(mTimeFormat.format(currentTime) + "^" + Utils.getJalaliDate(currentTime)+"^"+title + "~" + eitalla_alert_title);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            NetworkCapabilities capabilities = null;

            // With no active network, capabilities can be null and the next line throws. The catch
            // absorbs that after the title has already been set.
            capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());

            int downloadSpeed = capabilities.getLinkDownstreamBandwidthKbps();
            int uploadSpeed = capabilities.getLinkUpstreamBandwidthKbps();

        }catch (Exception e){

        }
        // A one-shot Timer cannot be scheduled twice, so each tick cancels it and creates a new
        // one.
        mStatusTimer.cancel();
        startStatusTaskTimer();
    }

    /**
     * Fills moviesMap and panelMap. panel_item_numbers is appended to each key, so keys such as
     * panelwifi4 serve as drawable names. The format strings contain no specifiers, so the
     * trailing numbers 1 to 10 passed to String.format are ignored.
     */
    private void createCategories() {
        int panel_item_numbers=4;

        if(moviesMap!=null)
            moviesMap.clear();

        moviesMap.put("all",getResources().getString(R.string.persian_fragment_header_tscobox));

        // Each value is [English title, Persian description]. panelMap is never cleared, so a
        // second call overwrites the same keys and adds no extra cards.
        panelMap.put(String.format("panelfingerprint"+String.valueOf(panel_item_numbers),1),Arrays.asList(getResources().getString(R.string.english_panel_profile),getResources().getString(R.string.persian_panel_profile)));
        panelMap.put(String.format("panelwifi"+String.valueOf(panel_item_numbers),2),Arrays.asList(getResources().getString(R.string.english_panel_wifi),getResources().getString(R.string.persian_panel_wifi)));
        panelMap.put(String.format("panelupdate"+String.valueOf(panel_item_numbers),3),Arrays.asList(getResources().getString(R.string.english_panel_update),getResources().getString(R.string.persian_panel_update)));
        panelMap.put(String.format("panelfilemanager"+String.valueOf(panel_item_numbers),4),Arrays.asList(getResources().getString(R.string.english_panel_fileManager),getResources().getString(R.string.persian_panel_fileManager)));
        panelMap.put(String.format("panelcast"+String.valueOf(panel_item_numbers),5),Arrays.asList(getResources().getString(R.string.english_panel_cast),getResources().getString(R.string.persian_panel_cast)));
        panelMap.put(String.format("panelbluetooth"+String.valueOf(panel_item_numbers),6),Arrays.asList(getResources().getString(R.string.english_panel_bluetooth),getResources().getString(R.string.persian_panel_bluetooth)));
        panelMap.put(String.format("paneldisplay"+String.valueOf(panel_item_numbers),7),Arrays.asList(getResources().getString(R.string.english_panel_display),getResources().getString(R.string.persian_panel_display)));
        panelMap.put(String.format("panelsound"+String.valueOf(panel_item_numbers),8),Arrays.asList(getResources().getString(R.string.english_panel_sound),getResources().getString(R.string.persian_panel_sound)));
        panelMap.put(String.format("panellightbar"+String.valueOf(panel_item_numbers),10),Arrays.asList(getResources().getString(R.string.english_panel_led),getResources().getString(R.string.persian_panel_led)));
    }

    /**
     * Adds rows in on-screen order. Each load* adds its row at once, even while empty, so the
     * order does not depend on which network reply arrives first. Each setAdapter call passes the
     * same rowsAdapter_Main again.
     */
    private void loadRows() {
        // The settings row comes first and is built synchronously from panelMap.
        IconHeaderItem iconHeaderItem = new IconHeaderItem(0L, getResources().getString(R.string.persian_fragment_header_userpanel),getResources().getString(R.string.english_fragment_header_userpanel), R.drawable.ic_dashboard_black_24dp);   //user panel
        panellistRowAdapter=new ArrayObjectAdapter(new IconCardPresenter(getActivity()));
        loadPanel(panellistRowAdapter);
        rowsAdapter_Main.add(new ListRow(iconHeaderItem,panellistRowAdapter));
        setAdapter(rowsAdapter_Main);

        loadEvent();

        loadFilimoMovies2();

        loadApplicationsRecycle();
        loadMovies();

        loadGameApps2();

        loadManual();

        loadShop();

        loadLives();

        loadStores();
        loadDigitalLifeApps();
        loadDigitalLifeApps2();
        loadStreams();
        loadTransportApps();

        loadBrowserApps();
        loadSocialApps();
        loadEducationalApps();

    }

    /**
     * Turns each panelMap entry into a Card: the key becomes the local image and the two strings
     * become title and description. Cards follow panelMap's insertion order.
     */
    private void loadPanel(ArrayObjectAdapter panellistRowAdapter) {
        Iterator it = panelMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<String>> pair = (Map.Entry)it.next();
            String drawableName=pair.getKey();
            List<String> titles=pair.getValue();
            Card card = new Card();
            card.setLocalImageResource(drawableName);
            card.setTitle(titles.get(0));
            card.setDescription(titles.get(1));
            panellistRowAdapter.add(card);
         }
    }
    /**
     * Needs both the login flag and a stored phone. The user is then looked up against the address
     * in serverCenterBox, with a default when absent, and ProfileActivity receives the result as
     * the user extra. A null result shows a network-error toast. Otherwise NumAuthActivity opens
     * with from=main.
     */
    public void panelEnter(){

        boolean loginState;
        String userPhone;

        SharedPreferences prefs = getActivity().getSharedPreferences("UserLoginState", Context.MODE_PRIVATE);
        loginState = prefs.getBoolean("login", false);

        prefs = getActivity().getSharedPreferences("UserPhone", Context.MODE_PRIVATE);
        userPhone = prefs.getString("phone", null);
        if(loginState==true && userPhone!=null){
            prefs = getActivity().getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE);
            String baseUlr = prefs.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
            UserCotroller userCotroller=new UserCotroller(getActivity().getApplicationContext(),baseUlr);
            // The lookup runs on the calling thread, and its result alone decides between the
            // profile screen and the error toast.
            User currentUser=userCotroller.IsUserExist(userPhone);

            if(currentUser !=null){
                ProfileActivity profileActivity=new ProfileActivity(); //next Activity
                profileActivity.setCurrentuser(currentUser);
                Intent intent = new Intent(getActivity().getApplicationContext(), profileActivity.getClass());
                intent.putExtra("user",currentUser);
                startActivity(intent);
            }
            else {
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.NetworkError_tryAgain), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Intent intent = new Intent(getActivity().getApplicationContext(), NumAuthActivity.class);
            intent.putExtra("from","main");
            getActivity().startActivity(intent);
        }

    }
    public void panelUpdate(){
        startActivity(new Intent(getActivity(), UpdateActivity.class));
    }
    /**
     * Each panel method here starts an explicit component of a settings app through
     * launchComponent, which reports a missing component with a toast.
     */
    public void panelWifi() {
        launchComponent(getActivity(),SETTINGS_ANDROID_TV, SETTINGS_ANDROID_TV_WIFI);
    }
    public void panelCast() {
        launchComponent(getActivity(),MIRROR_PACKAGE, MIRROR_PACKAGE_MAIN);
    }
    public void panelBluetooth() {
        launchComponent(getActivity(),SETTINGS_ANDROID_TV, SETTINGS_ANDROID_TV_BLUTOOTH);
    }
    public void panelFile() {
        launchComponent(getActivity(),FILEMANAGER_PACKAGE, FILEMANAGER_PACKAGE_MAIN);
    }
    public void panelDisplay() {
        launchComponent(getActivity(),SETTINGS_ANDROID_TV, SETTINGS_ANDROID_TV_DISPLAY);
        }
    public void panelSound() {
        launchComponent(getActivity(),SETTINGS_ANDROID_TV, SETTINGS_ANDROID_TV_SOUND);

    }
    public void panelLED() {
        Intent intent = new Intent(getActivity(), WizardLEDActivity.class);
        startActivity(intent);

    }
    public void panelIot(){


    }
    public void openAppsActivity(){
            Intent intent = new Intent(getActivity(), AppsActivity.class);
            startActivity(intent);
    }

    /**
     * The component set on the intent chooses the target, so the action string plays no part in
     * selecting it. Only ActivityNotFoundException is caught.
     */
    void launchComponent(Context context, String packageName, String className) {
        try {
            Intent i = new Intent("com.intent.MAIN");
            i.setComponent(new ComponentName(packageName, className));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, String.format("Component %s not found.", className), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Markers are matched with contains(). The add marker opens ApplicationList for a new slot
     * (index -1, no delete), and the list marker opens AppsActivity. Other names are toasted and
     * started through their launch intent. A package without one fails inside the try, and the
     * error is toasted.
     */
    private void openApplication(String packageName) {
        if (packageName.contains(ADD_APP_PLUS)){
            openApplicationList(1,-1,false,REQUEST_CODE_APPLICATION_LIST);
        }
        else if(packageName.contains(ADD_APP_LISTACTIVITY)){
            openAppsActivity();
        }
        else
            try {
                Toast.makeText(getActivity(), packageName, Toast.LENGTH_SHORT).show();
                startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (Exception e) {
                Toast.makeText(getActivity(), packageName + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
    }
    /**
     * Same routing as openApplication, but puts extraData under selected_item;
     * GetLatestVersionCode uses it to pass the shop item's id.
     */
    private void openApplicationWithExtraData(String packageName,int extraData) {
        if (packageName.contains(ADD_APP_PLUS)){
            openApplicationList(1,-1,false,REQUEST_CODE_APPLICATION_LIST);
        }
        else if(packageName.contains(ADD_APP_LISTACTIVITY)){
            openAppsActivity();
        }
        else
            try {
                Toast.makeText(getActivity(), packageName, Toast.LENGTH_SHORT).show();
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                intent.putExtra("selected_item",extraData);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), packageName + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
    }

    /**
     * String variant of the method above; GetLatestVersionCode uses it to pass the live item's
     * link as selected_item.
     */
    private void openApplicationWithExtraStringData(String packageName,String extraData) {
        if (packageName.contains(ADD_APP_PLUS)){
            openApplicationList(1,-1,false,REQUEST_CODE_APPLICATION_LIST);
        }
        else if(packageName.contains(ADD_APP_LISTACTIVITY)){
            openAppsActivity();
        }
        else
            try {
                Toast.makeText(getActivity(), packageName, Toast.LENGTH_SHORT).show();
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                intent.putExtra("selected_item",extraData);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), packageName + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Sends the slot index, view type and delete flag. The result comes back to onActivityResult
     * under requestCode, where index -1 means insert at the front.
     */
    private void openApplicationList(int viewType, int selectedApplication, boolean showDelete, int requestCode) {
        Intent intent = new Intent(getActivity(), ApplicationList.class);
        intent.putExtra("application",selectedApplication);
        intent.putExtra("view_type",viewType);
        intent.putExtra("show_delete",showDelete);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds a two-digit, zero-padded slot key in the default locale's digits. For example, row 3
     * gives application_03 and row 12 gives application_12.
     */
    public static String getPreferenceKey(int row) {
        return String.format(Locale.getDefault(), "application_%02d", row);
    }

    /**
     * Adds the empty movie row first; PrepareMovieTask then fills it with up to 8 movies followed
     * by the see-more marker.
     */
    void loadMovies() {
        try {
            IconHeaderItem iconHeaderItem = new IconHeaderItem(2L, getResources().getString(R.string.persian_fragment_header_tscobox),getResources().getString(R.string.english_fragment_header_tscobox), R.drawable.tscobox_channel);   //movie panel
            CardPresenter cardPresenter = new CardPresenter(220,110,false);
            seeBeyondlistRowAdapter = new ArrayObjectAdapter(cardPresenter);

            rowsAdapter_Main.add(new ListRow(iconHeaderItem,seeBeyondlistRowAdapter));
            setAdapter(rowsAdapter_Main);

            // The task runs after the row is on screen and fills seeBeyondlistRowAdapter from
            // onPostExecute.
            new PrepareMovieTask().execute();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Requests the game list from the server named in serverCenterBox. getInstance may return
     * null, in which case no request is made and the games row stays empty.
     */
    private void prepareGames() {
        RetrofitClientGames retrofitClientGames;
        SharedPreferences baseUrlPreferences =getActivity().getApplicationContext().getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE);
        String baseUrl = baseUrlPreferences.getString("serverCenterKey", "");
        retrofitClientGames=RetrofitClientGames.getInstance(baseUrl);

        if(retrofitClientGames!=null){
            retrofitClientGames.getMyApi().getGames().enqueue(new Callback<List<GameModel>>() {
                @Override
                public void onResponse(Call<List<GameModel>> call, Response<List<GameModel>> response) {

                    // The counter is incremented before the body is checked, so an error response
                    // still counts toward the dialog's total of 6.
                    loadedChannelsCounter++;

                    // response.body() is null on an HTTP error status, and the row then stays empty.
                    List<GameModel> games = response.body() != null ? response.body() : Collections.emptyList();
                    for(GameModel mainGame:games) {
                        AppDetail game = new AppDetail(getActivity());
                        game.setmPackageName(mainGame.getPackageName());
                        game.setmName(mainGame.getEnglishName());
                        game.setmPName(mainGame.getPersianName());
                        game.setIconUrl(mainGame.getHomeItem());
                        // Store text containing STORE_BAZAR selects that store, and any other
                        // value selects Google Play. The click handler opens the chosen store when
                        // the game is not installed.
                        game.setmProvider(mainGame.getStore().contains(AppDetail.STORE_BAZAR) ? AppDetail.STORE_BAZAR : AppDetail.STORE_GOOGLE_PLAY);
                        gamelistRowAdapter.add(game);
                    }

                    // Only the callback that sees exactly 6 after its own increment cancels the
                    // dialog.
                    if(loadedChannelsCounter == 6) {
                        System.out.println("cancel in games");
                        mProgressDialog.cancel();
                    }


                    System.out.println("finishedd games");



                }

                // Transport failures only print a line and do not count toward the dialog total.
                @Override
                public void onFailure(Call<List<GameModel>> call, Throwable t) {
                    System.out.println("faaaaaaaaaaaaaaaaaaaaail games");
                }
            });
        }


    }

    /**
     * Lives, shop, manuals and events read their base URL from the baseUrl preferences. Games and
     * FilimoMovie use serverCenterBox instead.
     */
    private void prepareLives() {
        RetrofitClient retrofitClient;
                SharedPreferences baseUrlPreferences =getActivity().getApplicationContext().getSharedPreferences("baseUrl", Context.MODE_PRIVATE);
        String baseUrl = baseUrlPreferences.getString("baseUrlKey", "");

        retrofitClient=RetrofitClient.getInstance(baseUrl);

        if(retrofitClient!=null){
            retrofitClient.getMyApi().getLives().enqueue(new Callback<BaseChannelModel<ItemModel>>() {
                @Override
                public void onResponse(Call<BaseChannelModel<ItemModel>> call, Response<BaseChannelModel<ItemModel>> response) {

                    loadedChannelsCounter++;

                    // On a non-2xx response the body is null and the row stays empty. Only
                    // transport failures reach onFailure.
                    List<ItemModel> list= response.body() != null ? response.body().getProducts() : Collections.emptyList();
                    for(ItemModel itemModel:list){
                        // Type 1 sends clicks on these items to the TELEWEBION_PACKAGE branch of
                        // the click listener.
                        itemModel.setType(1);
                        liveListAdapter.add(itemModel);
                    }
                    if(loadedChannelsCounter == 6) {
                        System.out.println("cancel in live");
                        mProgressDialog.cancel();
                    }


                    System.out.println("finishedd live");


                }

                @Override
                public void onFailure(Call<BaseChannelModel<ItemModel>> call, Throwable t) {
                    System.out.println("faaaaaaaaaaaaaaaaaaaaail live");
                }
            });
        }
    }

    private void prepareShop() {
        RetrofitClient retrofitClient;
                SharedPreferences baseUrlPreferences =getActivity().getApplicationContext().getSharedPreferences("baseUrl", Context.MODE_PRIVATE);
        String baseUrl = baseUrlPreferences.getString("baseUrlKey", "");
        retrofitClient=RetrofitClient.getInstance(baseUrl);
        if(retrofitClient!=null){
            retrofitClient.getMyApi().getProducts().enqueue(new Callback<BaseChannelModel<ItemModel>>() {
                @Override
                public void onResponse(Call<BaseChannelModel<ItemModel>> call, Response<BaseChannelModel<ItemModel>> response) {

                    loadedChannelsCounter++;

                    List<ItemModel> list= response.body() != null ? response.body().getProducts() : Collections.emptyList();
                    for(ItemModel itemModel:list){
                        // Type 2 sends clicks on these items through the shop version check.
                        itemModel.setType(2);
                        productListAdapter.add(itemModel);
                    }

                    if(loadedChannelsCounter == 6) {
                        System.out.println("cancel in shop");
                        mProgressDialog.cancel();
                    }


                    System.out.println("finishedd in shop");


                }

                @Override
                public void onFailure(Call<BaseChannelModel<ItemModel>> call, Throwable t) {
                    System.out.println("faaaaaaaaaaaaaaaaaaaaail shop");
                }
            });
        }
    }

    private void prepareManuals() {
        RetrofitClient retrofitClient;
        SharedPreferences baseUrlPreferences =getActivity().getApplicationContext().getSharedPreferences("baseUrl", Context.MODE_PRIVATE);
        String baseUrl = baseUrlPreferences.getString("baseUrlKey", "");
        retrofitClient=RetrofitClient.getInstance(baseUrl);
        if(retrofitClient!=null){
            retrofitClient.getMyApi().getManuals().enqueue(new Callback<BaseChannelModel<ItemModel>>() {
                @Override
                public void onResponse(Call<BaseChannelModel<ItemModel>> call, Response<BaseChannelModel<ItemModel>> response) {

                    loadedChannelsCounter++;

                    List<ItemModel> list= response.body() != null ? response.body().getProducts() : Collections.emptyList();
                    for(ItemModel itemModel:list){
                        // Type 0 makes a click play the item in the ExoPlayer activity.
                        itemModel.setType(0);
                        manualListAdapter.add(itemModel);
                    }

                    if(loadedChannelsCounter == 6) {
                        System.out.println("cancel in manual");
                        mProgressDialog.cancel();
                    }

                    System.out.println("finishedd in manual");



                }

                @Override
                public void onFailure(Call<BaseChannelModel<ItemModel>> call, Throwable t) {
                    System.out.println("faaaaaaaaaaaaaaaaaaaaail manual");

                }
            });



        }
    }

    private void prepareEvents() {
        RetrofitClient retrofitClient;
        SharedPreferences baseUrlPreferences =getActivity().getApplicationContext().getSharedPreferences("baseUrl", Context.MODE_PRIVATE);
        String baseUrl = baseUrlPreferences.getString("baseUrlKey", "");

        retrofitClient=RetrofitClient.getInstance(baseUrl);

        if(retrofitClient!=null){
            retrofitClient.getMyApi().getEvents().enqueue(new Callback<BaseChannelModel<LiveItemModel>>() {
                @Override
                public void onResponse(Call<BaseChannelModel<LiveItemModel>> call, Response<BaseChannelModel<LiveItemModel>> response) {

                    loadedChannelsCounter++;
                    List<LiveItemModel> list= response.body() != null ? response.body().getProducts() : Collections.emptyList();
                    for(LiveItemModel itemModel:list){
                        // Type 3 sends clicks to the event branch, which reads getPlayer() and
                        // getDeeplink().
                        itemModel.setType(3);
                        eventListAdapter.add(itemModel);
                    }

                    if(loadedChannelsCounter == 6) {
                        System.out.println("cancel in events");
                        mProgressDialog.cancel();
                    }

                    System.out.println("finishedd events");

                }

                @Override
                public void onFailure(Call<BaseChannelModel<LiveItemModel>> call, Throwable t) {
                    System.out.println("faaaaaaaaaaaaaaaaaaaaail events");
                }
            });
        }
    }

    /**
     * Same row as loadFilimoMovies2, but filled by PrepareFilimoMovieTask, which starts a new task
     * after each failure until a list arrives.
     */
    private void loadFilimoMovies() {
        IconHeaderItem iconHeaderItem=new IconHeaderItem(2L,getResources().getString(R.string.persian_fragment_header_filimo),getResources().getString(R.string.english_fragment_header_filimo),R.drawable.filimo_channel);
        CardPresenter cardPresenter = new CardPresenter(165,220,false);
        FilimolistRowAdapter=new ArrayObjectAdapter(cardPresenter);

        rowsAdapter_Main.add(new ListRow(iconHeaderItem, FilimolistRowAdapter));
        setAdapter(rowsAdapter_Main);

        new PrepareFilimoMovieTask().execute();

    }

    /**
     * Adds the FilimoMovie row and fills it through prepareFilimo's Retrofit call.
     */
    private void loadFilimoMovies2() {
        IconHeaderItem iconHeaderItem=new IconHeaderItem(2L,getResources().getString(R.string.persian_fragment_header_filimo),getResources().getString(R.string.english_fragment_header_filimo),R.drawable.filimo_channel);
        CardPresenter cardPresenter = new CardPresenter(165,220,false);
        FilimolistRowAdapter=new ArrayObjectAdapter(cardPresenter);

        rowsAdapter_Main.add(new ListRow(iconHeaderItem, FilimolistRowAdapter));
        setAdapter(rowsAdapter_Main);

        prepareFilimo();

    }

    /**
     * Fixed shortcut row. Each AppDetail carries a package, a bundled icon and the store used when
     * the app is missing, and the order of adds is the display order.
     */
    private void loadDigitalLifeApps() {

        try {
            CooperationsItemPresenter cooperationsItemPresenter = new CooperationsItemPresenter();
            ArrayObjectAdapter cooperationsRowAdapter = new ArrayObjectAdapter(cooperationsItemPresenter);
            IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, getResources().getString(R.string.persian_fragment_header_digitallife),getResources().getString(R.string.english_fragment_header_digitallife), R.drawable.digitallife_channel);

            AppDetail filimo=new AppDetail();
            filimo.setmPackageName(FILIMO_PACKAGE);
            filimo.setmIcon(getResources().getDrawable(R.drawable.filimohome));
            filimo.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail snappfood=new AppDetail();
            snappfood.setmPackageName(SNNAPFOOD_PACKAGE);
            snappfood.setmIcon(getResources().getDrawable(R.drawable.snappfoodhome));
            snappfood.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail divar=new AppDetail();
            divar.setmPackageName(DIVAR_PACKAGE);
            divar.setmIcon(getResources().getDrawable(R.drawable.divarhome));
            divar.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail aap=new AppDetail();
            aap.setmPackageName(AAP_PACKAGE);
            aap.setmIcon(getResources().getDrawable(R.drawable.aphome));
            aap.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail alibaba=new AppDetail();
            alibaba.setmPackageName(ALIBABA_PACKAGE);
            alibaba.setmIcon(getResources().getDrawable(R.drawable.alibabahome));
            alibaba.setmProvider(AppDetail.STORE_BAZAR);

            cooperationsRowAdapter.add(filimo);
            cooperationsRowAdapter.add(snappfood);
            cooperationsRowAdapter.add(divar);
            cooperationsRowAdapter.add(aap);
            cooperationsRowAdapter.add(alibaba);

            rowsAdapter_Main.add(new ListRow(iconHeaderItem, cooperationsRowAdapter));
            setAdapter(rowsAdapter_Main);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    private void loadDigitalLifeApps2() {

        try {
            CooperationsItemPresenter cooperationsItemPresenter = new CooperationsItemPresenter();
            ArrayObjectAdapter cooperationsRowAdapter = new ArrayObjectAdapter(cooperationsItemPresenter);
            // This row has no header text; only the empty_channel icon marks it.
            IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, "", R.drawable.empty_channel);


            AppDetail digikala=new AppDetail();
            // DIGIKALA_PACKAGE_MAIN serves as the package name here, so searchApp and the store
            // link both use it.
            digikala.setmPackageName(DIGIKALA_PACKAGE_MAIN);
            digikala.setmIcon(getResources().getDrawable(R.drawable.digikalahome));
            digikala.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail Pinket=new AppDetail();
            Pinket.setmPackageName(PINKET_PACKAGE);
            Pinket.setmIcon(getResources().getDrawable(R.drawable.pinkethome));
            Pinket.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail snappmarket=new AppDetail();
            snappmarket.setmPackageName(SNNAPMARKET_PACKAGE);
            snappmarket.setmIcon(getResources().getDrawable(R.drawable.snappmarkethome));
            snappmarket.setmProvider(AppDetail.STORE_BAZAR);

            cooperationsRowAdapter.add(digikala);
            cooperationsRowAdapter.add(snappmarket);
            cooperationsRowAdapter.add(Pinket);

            rowsAdapter_Main.add(new ListRow(iconHeaderItem, cooperationsRowAdapter));
            setAdapter(rowsAdapter_Main);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Browser shortcuts use the Google Play provider, so a missing browser opens the web store
     * page.
     */
    private void loadBrowserApps() {

        try {
            CooperationsItemPresenter cooperationsItemPresenter = new CooperationsItemPresenter();
            ArrayObjectAdapter cooperationsRowAdapter = new ArrayObjectAdapter(cooperationsItemPresenter);
            IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, getResources().getString(R.string.persian_fragment_header_internet),getResources().getString(R.string.english_fragment_header_internet), R.drawable.internet_channel);


            AppDetail chrome=new AppDetail();
            chrome.setmPackageName(CHROME_PACKAGE);
            chrome.setmIcon(getResources().getDrawable(R.drawable.chromehome));
            chrome.setmProvider(AppDetail.STORE_GOOGLE_PLAY);

            AppDetail mozila=new AppDetail();
            mozila.setmPackageName(MOZILA_PACKAGE);
            mozila.setmIcon(getResources().getDrawable(R.drawable.firefoxhome));
            mozila.setmProvider(AppDetail.STORE_GOOGLE_PLAY);


            cooperationsRowAdapter.add(chrome);
            cooperationsRowAdapter.add(mozila);

            rowsAdapter_Main.add(new ListRow(iconHeaderItem, cooperationsRowAdapter));
            setAdapter(rowsAdapter_Main);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadEducationalApps() {
        try {

            CooperationsItemPresenter cooperationsItemPresenter = new CooperationsItemPresenter();
            ArrayObjectAdapter cooperationsRowAdapter = new ArrayObjectAdapter(cooperationsItemPresenter);
            IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, getResources().getString(R.string.persian_fragment_header_education),getResources().getString(R.string.english_fragment_header_education), R.drawable.education_channel);

            AppDetail shad=new AppDetail();
            shad.setmPackageName(SHAD_PACKAGE);
            shad.setmIcon(getResources().getDrawable(R.drawable.shadhome));
            shad.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail gymshow=new AppDetail();
            gymshow.setmPackageName(GYMSHOW_PACKAGE);
            gymshow.setmIcon(getResources().getDrawable(R.drawable.gymshowhome));
            gymshow.setmProvider(AppDetail.STORE_BAZAR);

            cooperationsRowAdapter.add(shad);
            cooperationsRowAdapter.add(gymshow);

            rowsAdapter_Main.add(new ListRow(iconHeaderItem, cooperationsRowAdapter));
            setAdapter(rowsAdapter_Main);

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    private void loadSocialApps() {

        try {
            CooperationsItemPresenter cooperationsItemPresenter = new CooperationsItemPresenter();
            ArrayObjectAdapter cooperationsRowAdapter = new ArrayObjectAdapter(cooperationsItemPresenter);
            IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, getResources().getString(R.string.persian_fragment_header_socialnetworks),getResources().getString(R.string.english_fragment_header_socialnetworks), R.drawable.socialnetworks_channel);


            AppDetail INSTAGRAM=new AppDetail();
            INSTAGRAM.setmPackageName(INSTAGRAM_PACKAGE);
            INSTAGRAM.setmIcon(getResources().getDrawable(R.drawable.instagramhome));
            INSTAGRAM.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail skype=new AppDetail();
            skype.setmPackageName(SKYPE_PACKAGE);
            skype.setmIcon(getResources().getDrawable(R.drawable.skypehome));
            skype.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail whatsapp=new AppDetail();
            whatsapp.setmPackageName(WHATSAPP_PACKAGE);
            whatsapp.setmIcon(getResources().getDrawable(R.drawable.whatsapphome));
            whatsapp.setmProvider(AppDetail.STORE_BAZAR);

            cooperationsRowAdapter.add(INSTAGRAM);
            cooperationsRowAdapter.add(skype);
            cooperationsRowAdapter.add(whatsapp);

            rowsAdapter_Main.add(new ListRow(iconHeaderItem, cooperationsRowAdapter));
            setAdapter(rowsAdapter_Main);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same row as loadGameApps2, but filled by PrepareGameTask, which starts a new task whenever
     * it gets a null result.
     */
    private void loadGameApps() {

        try {
            CardPresenter cardPresenter = new CardPresenter(165,220,false);
            gamelistRowAdapter = new ArrayObjectAdapter(cardPresenter);
            IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, getResources().getString(R.string.persian_fragment_header_games),getResources().getString(R.string.english_fragment_header_games), R.drawable.games_channel);


            rowsAdapter_Main.add(new ListRow(iconHeaderItem, gamelistRowAdapter));
            setAdapter(rowsAdapter_Main);

            new PrepareGameTask().execute();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds the games row with no entries, then prepareGames fills gamelistRowAdapter from its
     * callback.
     */
    private void loadGameApps2() {

            CardPresenter cardPresenter = new CardPresenter(165,220,false);
            gamelistRowAdapter = new ArrayObjectAdapter(cardPresenter);
            IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, getResources().getString(R.string.persian_fragment_header_games),getResources().getString(R.string.english_fragment_header_games), R.drawable.games_channel);


            rowsAdapter_Main.add(new ListRow(iconHeaderItem, gamelistRowAdapter));
            setAdapter(rowsAdapter_Main);

            prepareGames();
        }

    /**
     * Live row filled by prepareLives; its items get type 1.
     */
    private void loadLives() {

        IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, getResources().getString(R.string.persian_fragment_header_live),getResources().getString(R.string.english_fragment_header_live), R.drawable.live_channel);
        CardPresenter cardPresenterLive = new CardPresenter(110,110,false);
        liveListAdapter = new ArrayObjectAdapter(cardPresenterLive);

        rowsAdapter_Main.add(new ListRow(iconHeaderItem, liveListAdapter));
        setAdapter(rowsAdapter_Main);

        prepareLives();
    }

    private void loadShop() {

            IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, getResources().getString(R.string.persian_fragment_header_shop),getResources().getString(R.string.english_fragment_header_shop), R.drawable.shop_channel);
            CardPresenter cardPresenterShop = new CardPresenter(200, 150, false);
            productListAdapter = new ArrayObjectAdapter(cardPresenterShop);


            rowsAdapter_Main.add(new ListRow(iconHeaderItem, productListAdapter));
            setAdapter(rowsAdapter_Main);

            prepareShop();

        }

    private void loadManual() {

        IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, getResources().getString(R.string.persian_fragment_header_manual),getResources().getString(R.string.english_fragment_header_manual), R.drawable.manual_channel);
        CardPresenter cardPresenterManual = new CardPresenter(375,100,false);
        manualListAdapter = new ArrayObjectAdapter(cardPresenterManual);


        rowsAdapter_Main.add(new ListRow(iconHeaderItem, manualListAdapter));
        setAdapter(rowsAdapter_Main);

        prepareManuals();

    }
    /**
     * Event row, added second after the settings row and shown with no header text.
     */
    private void loadEvent() {

        IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, "", R.drawable.empty_channel);   //eventlist
        CardPresenter cardPresenter = new CardPresenter(550,222,false);
        eventListAdapter = new ArrayObjectAdapter(cardPresenter);


        rowsAdapter_Main.add(new ListRow(iconHeaderItem, eventListAdapter));
        setAdapter(rowsAdapter_Main);

        prepareEvents();
    }

    private void loadStreams() {

        try {

            CooperationsItemPresenter cooperationsItemPresenter = new CooperationsItemPresenter();
            ArrayObjectAdapter cooperationsRowAdapter = new ArrayObjectAdapter(cooperationsItemPresenter);
            IconHeaderItem iconHeaderItem = new IconHeaderItem(3L, getResources().getString(R.string.persian_fragment_header_stream),getResources().getString(R.string.english_fragment_header_stream), R.drawable.live_channel);


            AppDetail antena=new AppDetail();
            antena.setmPackageName(ANTENNA_PACKAGE);
            antena.setmIcon(getResources().getDrawable(R.drawable.antenhome));
            antena.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail telewebion=new AppDetail();
            telewebion.setmPackageName(TELEWEBION_PACKAGE);
            telewebion.setmIcon(getResources().getDrawable(R.drawable.telewebionhome));
            telewebion.setmProvider(AppDetail.STORE_BAZAR);

            cooperationsRowAdapter.add(telewebion);
            cooperationsRowAdapter.add(antena);


            rowsAdapter_Main.add(new ListRow(iconHeaderItem, cooperationsRowAdapter));
            setAdapter(rowsAdapter_Main);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadTransportApps() {

        try {
            CooperationsItemPresenter cooperationsItemPresenter = new CooperationsItemPresenter();
            ArrayObjectAdapter cooperationsRowAdapter = new ArrayObjectAdapter(cooperationsItemPresenter);
            IconHeaderItem iconHeaderItem = new IconHeaderItem(4L, getResources().getString(R.string.persian_fragment_header_transport),getResources().getString(R.string.english_fragment_header_transport), R.drawable.transport_channel);

            AppDetail snapp=new AppDetail();
            snapp.setmPackageName(SNNAP_PACKAGE);
            snapp.setmIcon(getResources().getDrawable(R.drawable.snapphome));
            snapp.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail tapsi=new AppDetail();
            tapsi.setmPackageName(TAPSI_PACKAGE);
            tapsi.setmIcon(getResources().getDrawable(R.drawable.tapsihome));
            tapsi.setmProvider(AppDetail.STORE_BAZAR);

            AppDetail alopeyk=new AppDetail();
            alopeyk.setmPackageName(ALOPEYK_PACKAGE);
            alopeyk.setmIcon(getResources().getDrawable(R.drawable.alopeykhome));
            alopeyk.setmProvider(AppDetail.STORE_BAZAR);

            cooperationsRowAdapter.add(snapp);
            cooperationsRowAdapter.add(tapsi);
            cooperationsRowAdapter.add(alopeyk);


            rowsAdapter_Main.add(new ListRow(iconHeaderItem, cooperationsRowAdapter));
            setAdapter(rowsAdapter_Main);

        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Both store shortcuts use the Google Play provider when their app is missing.
     */
    private void loadStores() {
        try {

            CooperationsItemPresenter cooperationsItemPresenter = new CooperationsItemPresenter();
            ArrayObjectAdapter cooperationsRowAdapter = new ArrayObjectAdapter(cooperationsItemPresenter);
            IconHeaderItem iconHeaderItem = new IconHeaderItem(4L, getResources().getString(R.string.persian_fragment_header_stores),getResources().getString(R.string.english_fragment_header_stores), R.drawable.androidstores_channel);


            AppDetail bazar=new AppDetail();
            bazar.setmPackageName(BAZAR_PACKAGE);
            bazar.setmIcon(getResources().getDrawable(R.drawable.bazaarhome));
            bazar.setmProvider(AppDetail.STORE_GOOGLE_PLAY);

            AppDetail playstore=new AppDetail();
            playstore.setmPackageName(PLAYSTORE_PACKAGE);
            playstore.setmIcon(getResources().getDrawable(R.drawable.playhome));
            playstore.setmProvider(AppDetail.STORE_GOOGLE_PLAY);


            cooperationsRowAdapter.add(playstore);
            cooperationsRowAdapter.add(bazar);



            rowsAdapter_Main.add(new ListRow(iconHeaderItem, cooperationsRowAdapter));
            setAdapter(rowsAdapter_Main);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds AppDetail shortcut items as 160 by 80 pixel images with 4-pixel side margins; items of
     * other classes leave the view empty.
     */
    private class CooperationsItemPresenter extends Presenter {

        private static final int COOPERATIONS_ITEM_WIDTH = 160;
        private static final int COOPERATIONS_ITEM_HEIGHT = 80;
        private static final int COOPERATIONS_ITEM_MARGINRIGHT = 4;
        private static final int COOPERATIONS_ITEM_MARGINLEFT = 4;
        private static final int ANIMATION_DURATION = 10;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            LinearLayout ll = new LinearLayout(parent.getContext());
            ll.setLayoutParams(new ViewGroup.LayoutParams(COOPERATIONS_ITEM_WIDTH,COOPERATIONS_ITEM_HEIGHT));

            ImageView imgView = new ImageView(ll.getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(COOPERATIONS_ITEM_WIDTH,COOPERATIONS_ITEM_HEIGHT);
            params.setMargins(COOPERATIONS_ITEM_MARGINLEFT, 0, COOPERATIONS_ITEM_MARGINRIGHT,0);
            imgView.setLayoutParams(params);



            return new ViewHolder(imgView);
        }

        private void animateIconBackground(final Drawable background, final boolean hasFocus) {
            if (hasFocus) {
                ObjectAnimator.ofInt(background, "alpha", 0, 255).setDuration(ANIMATION_DURATION).start();
            } else {
                ObjectAnimator.ofInt(background, "alpha", 255, 0).setDuration(ANIMATION_DURATION).start();
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ImageView imageView = (ImageView)viewHolder.view;

            try {
                System.out.println("000000000000000000000111111");
                if(item instanceof AppDetail) {
                    AppDetail app = (AppDetail) item;

                    // Uses the remote icon URL first, else the Drawable set on the AppDetail,
                    // loading either one through Glide.
                    if(app.getIconURL()!=null){
                        Glide.with(viewHolder.view.getContext())
                                .load(app.getIconURL())
                                .into(imageView);
                    }else{
                        Glide.with(viewHolder.view.getContext())
                                .asDrawable()
                                .load(app.getIcon())
                                .into(imageView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }

    /**
     * Applies an ApplicationList result to appNames. A delete removes the entry at the returned
     * index, index -1 inserts the package at the front, and any other index replaces that slot.
     * For example, appNames [a, b] with row 1 and package c becomes [a, c]. The list is then saved
     * and the row redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // when Application list activity done
        if (requestCode == REQUEST_CODE_APPLICATION_LIST && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            int row = data.getExtras().getInt("application");
            SharedPreferences preferences = getActivity().getSharedPreferences(PREFERENCES_LIST, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Gson localGson= new Gson();
            if (extras.containsKey("delete") && extras.getBoolean("delete")) {

                // remove(get(row)) removes the first equal entry, which is the one at row unless
                // the same package is stored twice.
                appNames.remove(appNames.get(row));
                String json = localGson.toJson(appNames);
                editor.putString(PREFERENCES_NAMES, json);


                // commit() writes synchronously, so the JSON is stored before updateApplications
                // reads it back.
                editor.commit();

            } else{
                if (row == -1){
                    appNames.add(0, data.getExtras().getString("package_name"));

                }else
                    appNames.set(row, data.getExtras().getString("package_name"));

                String json = localGson.toJson(appNames);
                editor.putString(PREFERENCES_NAMES, json);

                editor.commit();

            }

            updateApplications();
        }

    }
    /**
     * Builds the user app row with the two markers first, then each stored package that still has
     * a launcher activity. Uninstalled packages are dropped from the row and from appNames, but
     * they stay in the stored JSON until the next save.
     */
    private void loadApplicationsRecycle() {

        IconHeaderItem iconHeaderItem = new IconHeaderItem(2L, getResources().getString(R.string.persian_fragment_header_applications),getResources().getString(R.string.english_fragment_header_applications), R.drawable.applications_channel);   //applist


        PackageManager pkgManager = getActivity().getPackageManager();

        SharedPreferences settings = getActivity().getSharedPreferences(PREFERENCES_LIST, Context.MODE_PRIVATE);
        Gson localGson = new Gson();
        String json = settings.getString(PREFERENCES_NAMES, "");
        Type collectionType = new TypeToken<List<String>>(){}.getType();
        // An absent key gives the "" default, for which Gson returns null; the null check below
        // covers that case.
        List<String> listAllPackages= localGson.fromJson(json,collectionType);

        applicationRowAdapter.clear();
        appNames.clear();
        applicationRowAdapter.add(ADD_APP_LISTACTIVITY);
        applicationRowAdapter.add(ADD_APP_PLUS);


        if(listAllPackages!=null) {
            for (String packageName : listAllPackages) {


                if (searchApp(loadApps(), packageName)) {
                    appNames.add(packageName);
                    applicationRowAdapter.add(packageName);
                }
            }
        }
        rowsAdapter_Main.add(new ListRow(iconHeaderItem,applicationRowAdapter));

        setAdapter(rowsAdapter_Main);
    }
    /**
     * Rebuilds the row directly from the stored JSON, without the launcher check that
     * loadApplicationsRecycle makes. The adapter again equals appNames with the two markers in
     * front.
     */
    private void updateApplications() {


        PackageManager pkgManager = getActivity().getPackageManager();
        SharedPreferences settings = getActivity().getSharedPreferences(PREFERENCES_LIST, Context.MODE_PRIVATE);
        Gson localGson = new Gson();
        String json = settings.getString(PREFERENCES_NAMES, "");
        Type collectionType = new TypeToken<List<String>>(){}.getType();
        List<String> listAllPackages= localGson.fromJson(json,collectionType);
        applicationRowAdapter.clear();
        applicationRowAdapter.add(ADD_APP_LISTACTIVITY);
        applicationRowAdapter.add(ADD_APP_PLUS);

        appNames.clear();

        if (listAllPackages != null) {
            for(String packageName:listAllPackages){
                applicationRowAdapter.add(packageName);
                appNames.add(packageName);
            }
        }

    }

    /**
     * Fetches the server's JSON array and compares the first entry's versionCode with the
     * installed app. It then either opens the app with the item's data or sends the user to
     * SetupActivity.
     */
    public class GetLatestVersionCode extends AsyncTask<String, Object, String> {


        private final String packageName;
        private final ItemModel itemModel;

        public GetLatestVersionCode(ItemModel itemModel,String packageName) {
            this.itemModel = itemModel;
            this.packageName = packageName;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String response) {

            // A null response, which any exception in doInBackground produces, does nothing.
            if (response != null) {
                int latestVersion,currentVersion;
                try {


                    JSONArray json = new JSONArray(response);
                    JSONObject jsonObjectResult = json.getJSONObject(0);

                    latestVersion = Integer.parseInt(jsonObjectResult.getString("versionCode"));

                    currentVersion=getAppVersion(packageName);

                    System.out.println("currentVersion" + currentVersion);

                    System.out.println("latestVersion" + latestVersion);
                    // Only an exact match opens the app. Installed 12 against server 13 goes to
                    // SetupActivity, and so does installed 14 against server 13.
                    if(currentVersion==latestVersion) {
                        if(packageName.equals(SHOP_PACKAGE)) {
                            openApplicationWithExtraData(packageName, itemModel.getId());
                        }
                        else  if (packageName.equals(Live_PACKAGE)) {
                            openApplicationWithExtraStringData(packageName, itemModel.getLink());
                        }
                    }
                    else{
                        Intent myIntent = new Intent(getActivity(), SetupActivity.class);

                        if(packageName.equals(SHOP_PACKAGE)) {
                            myIntent.putExtra("UpdateType", Utils.SHOP_URL);
                        }
                        else if (packageName.equals(Live_PACKAGE)) {
                            myIntent.putExtra("UpdateType", Utils.LIVE_URL);
                        }
                        getActivity().startActivity(myIntent);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * Runs on a worker thread; any exception, from the network or elsewhere, returns null.
         */
        @Override
        protected String doInBackground(String... urls) {

            try {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urls[0]).build();

                String response = "";

                com.squareup.okhttp.Response items_response = client.newCall(request).execute();
                response = items_response.body().string();
                return response;
            }
            catch (Exception e) {
                return null;
            }

        }
    }



    /**
     * Requests notifications from the stored notifyCenterKey base URL with getnotify appended;
     * without a stored base URL, nothing is sent.
     */
    private void getNotifications() {
        try {
            SharedPreferences notificationSharedPreferences = getActivity().getSharedPreferences("notifyCenterBox", Context.MODE_PRIVATE);
            String notifyBaseUrl = notificationSharedPreferences.getString("notifyCenterKey", null);
            if (notifyBaseUrl != null) {
                String get_notify_url = notifyBaseUrl + "getnotify";
                new getAllNotifyTask().execute(get_notify_url);
            }
        }catch (Exception e) {
            Log.d("Notification", "Network error");

        }
    }
    /**
     * Reads the update URL from updateCenterBox and starts getUpdateTask with it, even when the
     * value is null.
     */
    void JsonUpdateRequest() {
        SharedPreferences userUpdateCenter = getActivity().getApplicationContext().getSharedPreferences("updateCenterBox", Context.MODE_PRIVATE);
        String userUpdateUrl = userUpdateCenter.getString("updateCenterKey", null);
        new getUpdateTask().execute(userUpdateUrl);
    }



    /**
     * Loads notifications on a worker thread, then on the main thread opens each highlighted one
     * that has not been seen.
     */
    public class getAllNotifyTask extends AsyncTask<String,Object, List<Notification>> {

        @Override
        protected void onPostExecute(List<Notification> notificationList) {
            super.onPostExecute(notificationList);
            if (notificationList != null) {
                try {
                    // Sorted by Notification's own ordering, so unseen notifications open in that
                    // order.
                    Collections.sort(notificationList);
                    List<Notification> highlightSelectedList=find_highlight_notificatios(notificationList);
                    for (Notification notification : highlightSelectedList) {
                        if (notification != null) {
                             String flag=String.valueOf(notification.getFlag());
                             String title=notification.getTarget();
                             String id=String.valueOf(notification.getId());
                             String restriction=notification.getDetailType();


                            SharedPreferences lastSeenNotifySharedPreferences = getContext().getSharedPreferences("notifyIdBox",Context.MODE_PRIVATE);
                            String LastSeenNotificationId = lastSeenNotifySharedPreferences.getString("notifyIdKey", null);

                           // Utils.isNotifyLastSeen decides by the id whether this notification
                           // was seen; notifySelector presents the unseen ones.
                           boolean LastSeen=Utils.isNotifyLastSeen(id,getActivity());
                            if (!LastSeen) {
                                Utils.notifySelector(notification,getActivity());
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }

        }
        /**
         * Keeps items whose highlight text contains 1. Any exception gives null, which makes the
         * loop in onPostExecute throw into its empty catch.
         */
        public List<Notification> find_highlight_notificatios(List<Notification> selectedList) {
            try{
            List<Notification> selectedHighlightList=new ArrayList<>();
            for(Notification note_item:selectedList){
                if(note_item.getHighlight().contains("1"))
                    selectedHighlightList.add(note_item);
            }
            return selectedHighlightList;}
            catch (Exception e){
                return null;
            }
        }
        @Override
        protected List<Notification> doInBackground(String... urls) {

            try {

                List<Notification> notifications = new ArrayList<>();
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url(urls[0]).build();


                String response = "";


                com.squareup.okhttp.Response items_response = okHttpClient.newCall(request).execute();

                response = items_response.body().string();
                JSONArray items = new JSONArray(response);
                for (int i = 0; i < items.length(); i++) {
                    Notification notification = Notification.getNotificationFromJsonObject(items.getJSONObject(i));
                    // Keeps only flag-1 notifications whose target contains this build's version
                    // string or equals the fixed general target.
                    if (notification != null && notification.getFlag()==1&&(notification.getTarget().contains(Utils.getBuildVersion())||notification.getTarget().equals("Tscobox"))) {
                        notifications.add(notification);
                    }
                }
                return notifications;
            } catch (Exception e) {
                    return null;
            }
        }
    }
    /**
     * Reads the first JSON entry from the update endpoint. A launcher-type entry with a higher
     * versionCode opens UpdateActivity. An SDK-type entry opens OtaActivity at any version.
     */
    public class getUpdateTask extends AsyncTask<String,Object,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String get_version) {

            if (get_version != null) {
                try {
                    JSONArray json = new JSONArray(get_version);
                    JSONObject jsonObjectResult = json.getJSONObject(0);
                    String version_code_str = jsonObjectResult.getString("versionCode");
                    String process_type = jsonObjectResult.getString("type");

                    // An empty versionCode keeps the installed value, so the comparison fails and
                    // no launcher update opens. For example, installed 40 against server 41 opens
                    // UpdateActivity, while server 40 does nothing.
                    int get_version_code = appVersionCode;
                    if (!version_code_str.isEmpty())
                        get_version_code=Integer.valueOf(version_code_str);

                    // TYPE_LAUNCHER is tested first, so a type text containing both markers takes
                    // this branch.
                    if(process_type.contains(UpdateActivity.TYPE_LAUNCHER)) {

                        if (get_version_code > appVersionCode) {

                            Intent intent = new Intent(getActivity(), UpdateActivity.class);
                            getActivity().startActivity(intent);

                        }
                    }
                    else if(process_type.contains(UpdateActivity.TYPE_SDK)) {

                            Intent intent = new Intent(getActivity(), OtaActivity.class);
                            getActivity().startActivity(intent);

                    }

                } catch (JSONException e) {

                }
            }
        }
        @Override
        protected String doInBackground(String... urls) {

            try {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urls[0]).build();

                String response = "";

                com.squareup.okhttp.Response items_response = client.newCall(request).execute();
                response = items_response.body().string();
                return response;
            }
            catch (Exception e) {
                return null;
            }


        }
    }

    /**
     * Returns true once a response body has been read, and false on any exception.
     */
    public class getConnectionStatusTask extends AsyncTask<String,Object,Boolean> {

        @Override
        protected Boolean doInBackground(String... urls) {


            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urls[0]).build();

                String response = "";

                com.squareup.okhttp.Response items_response = client.newCall(request).execute();
                response = items_response.body().string();
                if(response != null)
                return true;
                else{
                    return false;
                }
            }
            catch (Exception e) {
                return false;
            }

        }
    }

    /**
     * Downloads an image on a worker thread and, on the main thread, shows it as the
     * BrowseFragment badge.
     */
    private class getDrawablefromUrlTask extends AsyncTask<String, Object, Drawable> {


        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            // A null result from a failed download leaves the title area unchanged.
            if (drawable != null) {
                setBadgeDrawable(drawable);
            }

        }

        @Override
        protected Drawable doInBackground(String... strings) {
            try {

                URL url = new URL(strings[0]);
                URLConnection connection = url.openConnection();
                Bitmap myBitmap = BitmapFactory.decodeStream(connection.getInputStream());
                Drawable drawable=new BitmapDrawable(getResources(),myBitmap);
                return drawable;

            }
            catch (NetworkOnMainThreadException networkOnMainThreadException){
                System.out.println(networkOnMainThreadException);
                return null;
            }
            catch (Exception e) {
                System.out.println(e);
                return null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The status loop ends here too: its timer, and an update already posted that would start
        // it again.
        if (mBackgroundTimer != null) {
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
        if (mStatusTimer != null)
            mStatusTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
     public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
       return super.onInflateTitleView(inflater, parent, savedInstanceState);
 }

    /**
     * Requests the selected FilimoMovie list from the serverCenterBox server and copies each item
     * field by field. It puts at most 8 of them at the front of the row, followed by the see-more
     * marker.
     */
    private void prepareFilimo() {
        RetrofitClientGames retrofitClientGames;
        SharedPreferences baseUrlPreferences =getActivity().getApplicationContext().getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE);
        String baseUrl = baseUrlPreferences.getString("serverCenterKey", "");
        retrofitClientGames=RetrofitClientGames.getInstance(baseUrl);
        if(retrofitClientGames!=null){
            retrofitClientGames.getMyApi().getFilimoMovies().enqueue(new Callback<List<FilimoMovie>>() {
                @Override
                public void onResponse(Call<List<FilimoMovie>> call, Response<List<FilimoMovie>> response) {

                    // This callback increments the shared counter twice, here and after the loop,
                    // so a single response counts as two of the six.
                    loadedChannelsCounter++;
                    List<FilimoMovie> movies = new ArrayList<>();
                    List<FilimoMovie> list = response.body();
                    if (list != null) {
                        for (FilimoMovie filimoMovie : list) {
                            FilimoMovie item = new FilimoMovie();
                            item.setId(filimoMovie.getId());
                            item.setMovie_uid(filimoMovie.getMovie_uid());
                            // The string movie_id becomes the int MovieID, which a click later
                            // passes to setFilimoLog.
                            item.setMovieID(Integer.parseInt(filimoMovie.getMovie_id()));
                            item.setEnglishName(filimoMovie.getEnglishName());
                            item.setPersianName(filimoMovie.getPersianName());
                            item.setYear(filimoMovie.getYear());
                            item.setImdbRate(filimoMovie.getImdbRate());
                            item.setHomeItem(filimoMovie.getHomeItem());
                            item.setCover(filimoMovie.getCover());
                            movies.add(item);

                        }

                    }

                    loadedChannelsCounter++;
                        // For example, 12 movies give 8 cards and 5 give 5. addAll at index 0
                        // places them before anything already in the row.
                        int  sizer = movies.size() < 8 ? movies.size() : 8;
                        final List<FilimoMovie> filimoMovieList = movies.subList(0, sizer);
                        FilimolistRowAdapter.addAll(0,filimoMovieList);
                    // The see-more marker is added even when the list is empty or the body was
                    // null.
                    FilimolistRowAdapter.add(MOVIE_SEE_MORE_FILIMO);

                    if(loadedChannelsCounter == 6) {
                        System.out.println("cancel in filimo");
                        mProgressDialog.cancel();
                    }

                    System.out.println("finishedd filimo");
                }

                @Override
                public void onFailure(Call<List<FilimoMovie>> call, Throwable t) {
                    System.out.println("faaaaaaaaaaaaaaaaaaaaail filimo");
                }
            });
        }
    }

    /**
     * Loads every movie from the serverCenterBox base plus movies/all on a worker thread; the UI
     * thread then sorts them and shows the newest-first slice.
     */
    public class PrepareMovieTask extends AsyncTask<Object,Object,List<Movie>>  {
        /**
         * query is appended to the request URL and stays empty in this class.
         */
        private String query = "";
        private String list_name = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Movie> movies) {
            if (movies!= null) {

                // Sorting then reversing gives descending order by Movie's compareTo. For example,
                // 12 movies show 8 plus the marker, and 3 show 3 plus the marker.
                Collections.sort(movies);
                Collections.reverse(movies);
                for (Movie movie : movies.subList(0, movies.size()<NUMBER_OF_LAST_FILMS?movies.size():NUMBER_OF_LAST_FILMS)) {
                    seeBeyondlistRowAdapter.add(movie);
                }
                seeBeyondlistRowAdapter.add(MOVIE_SEE_MORE);
            }

        }

        @Override
        protected List<Movie> doInBackground(Object... strings) {

            try {

                SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE);
                String baseUrl = preferences.getString("serverCenterKey", "");
                if (TextUtils.isEmpty(baseUrl)){
                    // The server address is not stored yet: a fresh task looks again a second
                    // later, and this one ends.
                    mHandler.postDelayed(() -> new PrepareMovieTask().execute(), 1000);
                    return null;
                }

                MOVIE_API_URL = baseUrl + "movies/all";

                List<Movie> list = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(MOVIE_API_URL + query).build();

                String respnose = "";

                com.squareup.okhttp.Response items_response = client.newCall(request).execute();
                respnose = items_response.body().string();
                // A missing key in any entry throws, and the whole result becomes null, so the row
                // gets neither movies nor the marker.
                JSONArray items = new JSONArray(respnose);
                for (int i = 0; i < items.length(); i++) {
                    Movie mItem = new Movie();
                    mItem.setId(items.getJSONObject(i).getInt("id"));
                    mItem.setEnglish_name(items.getJSONObject(i).getString("englishName").toString());
                    mItem.setPersian_name(items.getJSONObject(i).getString("persianName").toString());
                    mItem.setYear(items.getJSONObject(i).getString("year").toString());
                    mItem.setImdb_rate(items.getJSONObject(i).getString("imdbRate"));
                    mItem.setHome_item(items.getJSONObject(i).getString("homeItem").toString());
                    mItem.setAge(items.getJSONObject(i).getInt("age"));
                    mItem.setCover(items.getJSONObject(i).getString("cover").toString());
                    mItem.setStatus(items.getJSONObject(i).getString("status").toString());


                    list.add(mItem);

                }
                return list;
            } catch (Exception e) {
                return null;
            }
        }
    }
    /**
     * Loads FilimoMovie items in an AsyncTask. A null result starts a new task at once, so it
     * keeps requesting until a list arrives.
     */
    public class PrepareFilimoMovieTask extends AsyncTask<Object,Object,List<FilimoMovie>>  {
        @Override
        protected void onPostExecute(List<FilimoMovie> filimoMovies) {
            super.onPostExecute(filimoMovies);

            if (filimoMovies!= null) {
                loadedChannelsCounter++;
                int  sizer = filimoMovies.size() < 8 ? filimoMovies.size() : 8;
                final List<FilimoMovie> filimoMovieList = filimoMovies.subList(0, sizer);
                for (FilimoMovie movie : filimoMovieList) {
                    FilimolistRowAdapter.add(movie);
                }
                FilimolistRowAdapter.add(MOVIE_SEE_MORE_FILIMO);


                if(loadedChannelsCounter == 6) {
                    System.out.println("cancel in filimo");
                }

                System.out.println("finishedd filimo");
            }
            else {
                new PrepareFilimoMovieTask().execute();
            }

        }

        @Override
        protected List<FilimoMovie> doInBackground(Object... strings) {

            try {
                SharedPreferences prefs;
                String server_Url;
                 prefs = getActivity().getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE);
                 // A built-in default server URL is used when the key is absent.
                 server_Url = prefs.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");

                 if(server_Url ==null)
                    new PrepareFilimoMovieTask().execute();


                List<FilimoMovie> list = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(server_Url + "movies/getSelectedFilimo").build();
                String respnose = "";

                com.squareup.okhttp.Response items_response = client.newCall(request).execute();
                respnose = items_response.body().string();
                JSONArray items = new JSONArray(respnose);
                for (int i = 0; i < items.length(); i++) {
                    FilimoMovie filimoMovie = new FilimoMovie();
                    // movie_id is parsed to an int for the id and then turned back into a string,
                    // so an entry of 0042 is stored as 42.
                    filimoMovie.setId(Integer.parseInt(items.getJSONObject(i).getString("movie_id")));
                    filimoMovie.setMovie_uid(items.getJSONObject(i).getString("movie_uid"));
                    filimoMovie.setMovie_id(String.valueOf(Integer.parseInt(items.getJSONObject(i).getString("movie_id"))));
                    filimoMovie.setEnglishName(items.getJSONObject(i).getString("englishName").toString());
                    filimoMovie.setPersianName(items.getJSONObject(i).getString("persianName").toString());
                    filimoMovie.setYear(items.getJSONObject(i).getString("year").toString());
                    filimoMovie.setImdbRate(items.getJSONObject(i).getString("imdbRate"));
                    filimoMovie.setHomeItem(items.getJSONObject(i).getString("homeItem").toString());
                    filimoMovie.setCover(items.getJSONObject(i).getString("cover").toString());
                    list.add(filimoMovie);

                }

                    return list;
            } catch (Exception e) {
                return null;
            }


        }
    }

    /**
     * Game loader that turns each parsed Game into an AppDetail card, choosing the store from its
     * store text; a null result starts a new task.
     */
    public class PrepareGameTask extends AsyncTask<Object,Object,List<Game>> {

        @Override
        protected void onPostExecute(List<Game> games) {
            System.out.println("abdjbsajdbasjdbasjdbajsdbasjdb");

            if(games!=null){
                loadedChannelsCounter++;
                for(Game game:games){

                    System.out.println("ThreadIOOOOOO   "+Thread.currentThread().getName());
                    AppDetail appDetail = new AppDetail(getContext());
                    appDetail.setmPackageName(game.getPckage());
                    appDetail.setmName(game.getEname());
                    appDetail.setmPName(game.getPname());
                    appDetail.setIconUrl(game.getHome());
                    appDetail.setmProvider(game.getStore().contains(AppDetail.STORE_BAZAR)?AppDetail.STORE_BAZAR:AppDetail.STORE_GOOGLE_PLAY);
                    gamelistRowAdapter.add(appDetail);
                }

                if(loadedChannelsCounter == 6) {
                    System.out.println("cancel in game");
                }

                System.out.println("finishedd games");


            }
            else{
                new PrepareGameTask().execute();
            }

        }

        @Override
        protected List<Game> doInBackground(Object... strings) {


            try {


                SharedPreferences prefs;
                String server_Url = "";
                prefs = getActivity().getApplicationContext().getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE);
                server_Url = prefs.getString("serverCenterKey", "");
                if (TextUtils.isEmpty(server_Url)) {
                    new PrepareGameTask().execute();
                }

                GAME_API_URL = server_Url + "games/all";



                List<Game> list = new ArrayList<>();

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(GAME_API_URL).build();

                String respnose = "";

                com.squareup.okhttp.Response items_response = client.newCall(request).execute();
                respnose = items_response.body().string();
                JSONArray items = new JSONArray(respnose);
                for (int i = 0; i < items.length(); i++) {
                    // Game.getGameFromJsonObject may return null, and such entries are left out of
                    // the list.
                    Game game = Game.getGameFromJsonObject(items.getJSONObject(i));
                    if (game != null) {

                        list.add(game);

                    }

                }

                return list;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Timer threads must not touch views, so this task posts updateBackground to mHandler on the
     * main thread.
     */
    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateBackground(mBackgroundUri);
                }
            });

        }
    }
    /**
     * Posts updateStatus to the main thread; updateStatus itself re-arms the timer, which keeps
     * the loop going.
     */
    private class StatusTimerTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateStatus();
                }
            });

        }
    }
    /**
     * Posts through mHandlerTaskNotify, so getNotifications and the AsyncTask it starts run from
     * the main thread.
     */
    private class readyToGetNotifyTask extends TimerTask {

        @Override
        public void run() {
            mHandlerTaskNotify.post(new Runnable() {

                @Override
                public void run() {
                    getNotifications();
                }
            });

        }
    }


}
