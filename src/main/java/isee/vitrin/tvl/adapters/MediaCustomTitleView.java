package isee.vitrin.tvl.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;

import isee.vitrin.tvl.R;

/**
 * This class is used to override the default TitleViewAdapter and allow
 * applications to provide customized views for the views in the TitleViewAdapter
 * and implement the desired functionality. This class should preferably be
 * used when the application title section needs more than a logo and title
 * and alternate themes. The class also implements a helper class provider
 * that can be used directly with Title Components fragment, which helps
 * implement many of the basic functionality of the TitleViewAdapter.
 */
public class MediaCustomTitleView  extends RelativeLayout implements TitleViewAdapter.Provider {
    /**
     * Title and badge are ignored, so this header only shows its inflated layout and its search orb.
     */
    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {return mSearchOrb;}
        @Override
        public void setOnSearchClickedListener(OnClickListener listener) {mSearchOrb.setOnOrbClickedListener(listener);}
        @Override
        public void setSearchAffordanceColors(SearchOrbView.Colors colors) {mSearchOrb.setOrbColors(colors);}
        @Override
        public void setTitle(CharSequence titleText) {

        }
        @Override
        public void setBadgeDrawable(Drawable drawable) {

        }
        @Override
        public void updateComponentsVisibility(int flags) {}
    };
    private final SearchOrbView mSearchOrb;

    public MediaCustomTitleView(Context context) {this(context, null);}

    public MediaCustomTitleView(Context context, AttributeSet attrs) {this(context, attrs, 0);}

    public MediaCustomTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.media_custom_title_view, this);
        mSearchOrb = root.findViewById(R.id.MediaTitle_search);
    }


    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return mTitleViewAdapter;
    }

    /**
     * Same focus routing as CustomTitleView without the notification list. A right move follows
     * nextFocusRight, and up, left and down all follow the focused view's nextFocusLeft id.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        View nextFocus = null;
        // 66 => right // 17 => left // 130 => down // 33 => up

        if (direction == View.FOCUS_RIGHT) {
            int code = focused.getNextFocusRightId();
            if (code != View.NO_ID) {
                nextFocus = findViewById(code);
            }
        }

        if (nextFocus == null) {
            if ((direction == View.FOCUS_UP) || (direction == View.FOCUS_LEFT) || (direction == View.FOCUS_DOWN)) {
                int code = focused.getNextFocusLeftId();
                if (code != View.NO_ID) {
                    nextFocus = findViewById(code);
                }
            }
        }

        // A target is used only if it is inside this view and focusable; otherwise the default
        // search runs.
        if ((nextFocus != null) && nextFocus.isFocusable()) {
            return nextFocus;
        }

        return super.focusSearch(focused, direction);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

}
