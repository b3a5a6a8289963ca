/*
 * Dialog that shows free and total external-storage space in megabytes, fills a circular bar
 * toward the used share, and shows a warning when free space is under MEMEORY_MIN_ALERT. Once the
 * card is laid out, a screen crop of its size is blurred and set as the backdrop, using the
 * context passed to setContext. The positive button opens the file-manager component named in
 * MainFragment; the negative one dismisses the dialog.
 */
package isee.vitrin.tvl.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.vansuita.gaussianblur.GaussianBlur;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.fragments.MainFragment;
import isee.vitrin.tvl.utils.Utils;

public class Memory_Dialog extends DialogFragment {
    private Context context;
    private CardView cardView;
    ImageView imageView;
    /**
     * Threshold in megabytes; free space strictly below it makes the warning text visible.
     */
    public static int MEMEORY_MIN_ALERT = 500;//megabyte

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.memory_alert_dialog, container);
        imageView = view.findViewById(R.id.blured);
        cardView = view.findViewById(R.id.card_view);
        TextView title = view.findViewById(R.id.fmemoryalertMsg);
        TextView alert = view.findViewById(R.id.memoryalertTitle);
        CircleProgressBar progressBar = view.findViewById(R.id.memoryalertPrgressBar);
        // Posted so it runs after layout, when the card's measured width and height are known; run
        // any earlier, both could still be 0 and the crop would have no size.
        cardView.post(new Runnable() {
            @Override
            public void run() {
                int cardViewWidth = cardView.getMeasuredWidth();
                int cardViewHeight = cardView.getMeasuredHeight();
                setBlurredBitMap(takeScreenShot(getActivity(), cardViewHeight, cardViewWidth));
            }
        });

        Button buttonPositive = view.findViewById(R.id.memoryalert_BtnPos);
        Button buttonNegative = view.findViewById(R.id.memoryalert_BtnNeg);
        // Any exception in this block skips the remaining steps, including the button listeners,
        // and the view is returned as filled so far.
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free bytes are block size times available blocks, integer-divided by 1048576; for
            // example 4096-byte blocks times 262144 available blocks is 1073741824 bytes, shown as
            // 1024 MB.
            long freeSpace = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong() / (1024 * 1024);
            long totalSpace = statFs.getTotalBytes() / (1024 * 1024);
            long busySpace = totalSpace - freeSpace;
            title.setText("حافظه خالی: " + freeSpace + " مگابایت   |   کل حافظه در دسترس: " + totalSpace + " مگابایت");
            // The bar's maximum is total space, so reaching busySpace shows the used fraction of
            // the whole.
            progressBar.setMax((int) totalSpace);
            Progressing pr = new Progressing();
            pr.setProgressListener(v -> {
                // The cast applies to busySpace alone and v is used as a percentage of it: with
                // 8000 MB total and 3000 free, busy is 5000 and v = 50 sets progress 2500.
                progressBar.setProgress((int) busySpace * v / 100);
            });
            pr.start();
            if (freeSpace < MEMEORY_MIN_ALERT)
                alert.setVisibility(View.VISIBLE);

            buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the component named by MainFragment's file-manager package and
                    // activity constants; the dialog stays open behind it.
                    Utils.launchComponent(getActivity(), MainFragment.FILEMANAGER_PACKAGE, MainFragment.FILEMANAGER_PACKAGE_MAIN);
                }
            });
            buttonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Memory_Dialog.this.dismiss();
                }
            });
        } catch (Exception err) {
        }
        return view;
    }


    /**
     * Blurs with radius 25 using the context set by setContext and shows the result in the image
     * behind the card.
     */
    public void setBlurredBitMap(Bitmap bitmap) {
        Bitmap blurred = GaussianBlur.with(context).radius(25).render(bitmap);
        imageView.setImageBitmap(blurred);
    }

    /**
     * Crops the window's drawing cache to a dialog-sized rectangle centred on the screen: on a
     * 1920x1080 screen an 800x400 card gives a crop starting at (560, 340). createBitmap throws if
     * the rectangle falls outside the cached bitmap.
     */
    private static Bitmap takeScreenShot(Activity activity, int dialogHeight, int dialogWidth) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();
        // Get the status bar height
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        // Get the screen width and height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        Bitmap b = Bitmap.createBitmap(b1, (width - dialogWidth) / 2, ((height - dialogHeight) / 2), dialogWidth, dialogHeight);
        view.destroyDrawingCache();
        return b;
    }

    /**
     * Supplies the context used by the blur; the posted runnable reads it after layout, so it has
     * to be set by then.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
