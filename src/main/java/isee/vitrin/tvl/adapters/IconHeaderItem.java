/*
 * Extends the leanback header item with an icon, given either as a drawable resource id or as a
 * Drawable, plus separate primary and secondary names that IconHeaderItemPresenter reads.
 */
package isee.vitrin.tvl.adapters;

import android.graphics.drawable.Drawable;

import androidx.leanback.widget.HeaderItem;

public class IconHeaderItem extends HeaderItem {


    private static final String TAG = "IconHeaderItem";
    /**
     * Sentinel meaning no resource id; the presenter then falls back to the Drawable.
     */
    public static final int ICON_NONE = -1;
    private int mIconResId = ICON_NONE;

    private Drawable drawableIcon = null;
    private String mPname,mEname;

    //menu icon
    public Drawable getDrawableIcon() {
        return drawableIcon;
    }

    public void setDrawableIcon(Drawable drawableIcon) {
        this.drawableIcon = drawableIcon;
    }

    public IconHeaderItem(String name) {
        super(name);
        drawableIcon = null;
    }

    public IconHeaderItem(long id, String name) {
        this(id, name, ICON_NONE);
    }


    //row menu icon
    public IconHeaderItem(long id, String pname, int resId) {
        super(id, pname);
        mIconResId = resId;
        mPname=pname;
    }

    /**
     * The base header name joins both names, so pname "A" and ename "B" give "A / B"; the
     * three-argument form leaves the second name null.
     */
    public IconHeaderItem(long id, String pname,String ename, int resId) {
        super(id, pname+" / "+ename);
        mIconResId = resId;
        this.mPname=pname;
        this.mEname=ename;

    }

    //menu icon
    public IconHeaderItem(long id, String pname,String ename, Drawable resId) {
        super(id, pname+" / "+ename);
        drawableIcon = resId;
        this.mPname=pname;
        this.mEname=ename;
    }

    public String getmPname() {
        return mPname;
    }

    public void setmPname(String mPname) {
        this.mPname = mPname;
    }

    public String getmEname() {
        return mEname;
    }

    public void setmEname(String mEname) {
        this.mEname = mEname;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int mIconResId) {
        this.mIconResId = mIconResId;
    }
}
