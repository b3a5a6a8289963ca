/*
 * Renders leanback cards for several item kinds (Movie, ItemModel, FilimoMovie, AppDetail and
 * marker strings) into MainImageCardView cards, with titles, content text and Glide images at a
 * configured size. When horizontal-grid mode is on, each created holder sets a fixed item margin
 * on the parent's row grid. Each created holder also resolves the background colors and default
 * image from the parent's context. Selection recolors the card through a static helper whose
 * colors are shared by every instance, and unbinding clears images so recycled cards start blank.
 */
package isee.vitrin.tvl.cards.presenters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.data.model.ItemModel;
import isee.vitrin.tvl.models.AppDetail;
import isee.vitrin.tvl.models.FilimoMovie;
import isee.vitrin.tvl.models.Movie;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    /**
     * True by default and in the two-argument constructor; only the three-argument form can turn
     * off the grid margin change.
     */
    private boolean misHorizontalGrid = true;

    /**
     * Width and height passed to setMainImageDimensions on bind: 200 by 250 unless a constructor
     * sets them.
     */
    private int CARD_WIDTH = 200;
    private int CARD_HEIGHT = 250;

    /**
     * Static, so the values set by the latest onCreateViewHolder of any instance are the ones
     * every card uses on selection.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;

    private static void updateCardBackgroundColor(MainImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    public CardPresenter() {
    }

    public CardPresenter(int width, int height) {
        CARD_WIDTH = width;
        CARD_HEIGHT = height;
    }

    public CardPresenter(int width, int height, boolean horizontalGride) {
        misHorizontalGrid = horizontalGride;
        CARD_WIDTH = width;
        CARD_HEIGHT = height;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        if (misHorizontalGrid) {
            // In this mode the parent must contain a HorizontalGridView with id row_content; the
            // 120 margin is applied again for every holder created.
            HorizontalGridView gridView = parent.findViewById(R.id.row_content);
            gridView.setItemMargin(120);
        }

        // Both colors resolve to the same Transparent value, so selecting a card changes no
        // visible color.
        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.Transparent);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.Transparent);
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.add_focused);

        MainImageCardView cardView = new MainImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                // Colors are applied before the base class handles the selection change.
                CardPresenter.updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Applies the unselected color at once so a new card matches its state before any
        // selection event.
        updateCardBackgroundColor(cardView, false);
        cardView.setInfoAreaBackgroundColor(parent.getContext().getResources().getColor(R.color.Transparent));
        return new ViewHolder(cardView);
    }

    /**
     * Makes a blocking HTTP request on the calling thread and returns the decoded bitmap, or null
     * on an I/O error; decodeStream can also yield null when the bytes are not an image. The
     * stream is closed before the connection is disconnected.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Spinner drawable used as a Glide thumbnail, shown until the full image arrives.
        Integer myRes = R.drawable.homespinner;
        MainImageCardView cardView = (MainImageCardView) viewHolder.view;
        if (item instanceof Movie) {
            Movie movie = (Movie) item;
            // A Movie without a home item is left unbound, so a recycled card keeps the text it
            // had.
            if (movie.getHome_item() != null) {
                // A rate containing the text null, such as "null", counts as missing and empties
                // the content line.
                if (movie.getImdb_rate() != null && !movie.getImdb_rate().contains("null")) {
                    cardView.setContentText(movie.getImdb_rate());
                } else {
                    cardView.setContentText("");
                }
                cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
                // Status replaces the name unless it is empty or the literal "null"; for example,
                // status "null" shows the Persian name.
                if (TextUtils.isEmpty(movie.getStatus()) || movie.getStatus().equals("null")) {
                    cardView.setTitleText(movie.getPersian_name());
                } else {
                    cardView.setTitleText(movie.getStatus());
                }


                Glide.with(viewHolder.view.getContext())
                        .load(movie.getHome_item())
                        .thumbnail(Glide.with(viewHolder.view.getContext()).load(myRes))
                        .into(cardView.getMainImageView());
            }
        } else if (item instanceof ItemModel) {
            ItemModel model = (ItemModel) item;
            cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
            // A null name leaves the previous title in place on a recycled card.
            if (model.getName() != null)
                cardView.setTitleText(model.getName());
            Glide.with(viewHolder.view.getContext())
                    .load(model.getItem())
                    .thumbnail(Glide.with(viewHolder.view.getContext()).load(myRes))
                    .into(cardView.getMainImageView());
        } else if (item instanceof FilimoMovie) {
            FilimoMovie movie = (FilimoMovie) item;
            if (movie.getHomeItem() != null) {
                cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
                // CenterCrop runs before RoundedCorners, so the 4-pixel corners are cut on the
                // cropped image that fills the view.
                RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(4));
                // Shows the part after the " - " separator of "a - b", or a name without one whole.
                String[] names = movie.getPersianName().split(" - ");
                cardView.setTitleText(names.length > 1 ? names[1] : names[0]);
                Glide.with(viewHolder.view.getContext()).
                        load(movie.getHomeItem()).apply(requestOptions).
                        thumbnail(Glide.with(viewHolder.view.getContext()).load(R.drawable.mediaspinner)).
                        into(cardView.getMainImageView());

            }
        } else if (item instanceof AppDetail) {
            AppDetail mAppDetail = (AppDetail) item;
            if (mAppDetail != null) {
                if (mAppDetail.getName() != null)
                    cardView.setTitleText(mAppDetail.getName());
                if (mAppDetail.getmPName() != null)
                    cardView.setContentText(mAppDetail.getmPName());
                cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
                // A remote icon URL is preferred; otherwise the icon from AppDetail is loaded with
                // the spinner as thumbnail.
                if (mAppDetail.getIconURL() != null) {
                    Glide.with(viewHolder.view.getContext())
                            .load(mAppDetail.getIconURL())
                            .fitCenter()
                            .into(cardView.getMainImageView());
                } else {
                    Glide.with(viewHolder.view.getContext())
                            .load(mAppDetail.getIcon())
                            .thumbnail(Glide.with(viewHolder.view.getContext()).load(myRes))
                            .fitCenter()
                            .into(cardView.getMainImageView());
                }
            }
        } else {
            // Any other item is cast to String, and one containing movie_more_see gets the more
            // drawable as its image.
            String tempStr = (String) item;
            if (tempStr.contains("movie_more_see")) {
                Drawable drawable = viewHolder.view.getContext().getResources().getDrawable(R.drawable.more);
                cardView.getMainImageView().setImageDrawable(drawable);
            } else if (tempStr.contains("movie_more_see_filimo")) {
                Drawable drawable = viewHolder.view.getContext().getResources().getDrawable(R.drawable.more);
                cardView.getMainImageView().setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        MainImageCardView cardView = (MainImageCardView) viewHolder.view;
        // Clearing the badge and main image lets the next bind start without the previous item's
        // pictures.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
