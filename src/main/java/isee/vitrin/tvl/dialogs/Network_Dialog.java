/*
 * Dialog that charts network speed over the last 100 ticks and shows the newest value in Mbps. It
 * starts a SpeedTestTask, seeds the chart with 100 points at 2.5, then a Timer task each second
 * reads the speed saved under SpeedTestTask's preference keys, shifts the history one slot left,
 * appends the new value and redraws. A posted runnable blurs a screen crop behind the card once it
 * is laid out. The timer is cancelled by the cancel button and in onDestroy; the settings button
 * opens the TV network settings activity.
 */
package isee.vitrin.tvl.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.vansuita.gaussianblur.GaussianBlur;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.utils.SpeedTestTask;
import isee.vitrin.tvl.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Network_Dialog extends DialogFragment {
    private Context context;
    private CardView cardView;
    private ImageView imageView;
    LineChart lineChart;
    /**
     * Drives the once-per-second ticker; Timer.cancel may be called more than once, so both the
     * cancel button and onDestroy can stop it.
     */
    Timer timer = new Timer();
    /**
     * yVals1 is the chart's data, and speedHistory is the raw speed history. Both always hold
     * exactly 100 entries, with index 99 as the newest.
     */
    List<Entry> yVals1 = new ArrayList<>();
    List<Float> speedHistory = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_alert_dialog, container);
        imageView = view.findViewById(R.id.blured);
        cardView = view.findViewById(R.id.card_view);
        TextView speedTextView = view.findViewById(R.id.networkSpeedTextView);
        lineChart = view.findViewById(R.id.networkLinechart);
        Button buttonCancel = view.findViewById(R.id.network_BtnCancle);
        Button buttonSettings = view.findViewById(R.id.network_BtnOpenNetwork);
        setXAxis();
        setYAxis();
        // Posted so the card's measured size is known; the crop and the blur both use that size.
        cardView.post(() -> {
            int cardViewWidth = cardView.getMeasuredWidth();
            int cardViewHeight = cardView.getMeasuredHeight();
            setBlurredBitMap(takeScreenShot(getActivity(), cardViewHeight, cardViewWidth));
        });
        // Stops the ticker right after dismissing so no further updates are posted to this view.
        buttonCancel.setOnClickListener(view1 -> {
            Network_Dialog.this.dismiss();
            timer.cancel();
        });
        buttonSettings.setOnClickListener(view1 -> {
            Utils.launchComponent(getActivity(), "com.android.tv.settings",
                    "com.android.tv.settings.connectivity.NetworkActivity");
        });


        // Built with the context from setContext, the same field the ticker's preference read and
        // the blur depend on.
        SpeedTestTask speedTestTask = new SpeedTestTask(context, 0);
        speedTestTask.execute();
        // Seeds both lists with 100 points at 2.5, the middle of the 0 to 5 Y range, so the shift
        // loop below always has exactly 100 slots to move.
        for (int i = 0; i < 100; i++) {
            yVals1.add(new Entry(i, (float) 2.5));
            speedHistory.add(((float) 2.5));
        }
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getXAxis().setDrawLabels(false);
        lineChart.getLegend().setEnabled(false);
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals1, "ex1");
        set1.setDrawCircleHole(true);
        set1.setDrawFilled(true);
        if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_blue);
            set1.setFillDrawable(drawable);
        } else {
            set1.setFillColor(Color.BLACK);
        }
        // Smooth cubic curve without point markers; intensity 0.15 sets how far it bends between
        // neighbouring points.
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawCircles(false);
        set1.setCubicIntensity(0.15F);
        set1.setCircleColor(R.color.accent);
        set1.setLineWidth(1f);
        LineData data = new LineData(set1);
        lineChart.setScaleXEnabled(true);
        lineChart.setData(data);
        // Runs once per second on the Timer's background thread, which hands each update to the
        // UI thread.
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                speedTextView.post(() -> {
                    // An empty stored value is treated as 0 before parsing.
                    String speedText = Utils.readPrefrences(context, SpeedTestTask.NETWORK_SP_NAME, SpeedTestTask.NETWORK_BIT_SP_KEY);
                    double speed = Double.valueOf(speedText.equals("") ? "0" : speedText);
                    // Dividing by 1024 twice turns the stored value into the displayed Mbps
                    // figure: 3145728 becomes 3.00 and the label reads "3.00 Mbps".
                    double mbps = speed / 1024. / 1024. / 1.;
                    String text = String.format("%.02f", mbps);
                    speedTextView.setText(text + " Mbps");
                    // Moves every reading one slot toward index 0, dropping the oldest, so slot 99
                    // is free for the newest.
                    for (int i = 0; i < 99; i++) {
                        speedHistory.set(i, speedHistory.get(i + 1));
                    }
                    speedHistory.set(99, (float) mbps);
                    // Rebuilds each Entry with x equal to its index, so the whole curve scrolls
                    // left by one point per tick.
                    for (int i = 0; i < 100; i++) {
                        yVals1.set(i, new Entry(i, speedHistory.get(i)));
                    }
                    lineChart.invalidate();
                });
            }
        };
        // First run without delay, then every 1000 ms; at a fixed rate, late runs are caught up in
        // quick succession rather than skipped.
        timer.scheduleAtFixedRate(t, 0, 1000);
        return view;
    }

    /**
     * Fixes the left axis range at 0 to 5, in the same Mbps units as the ticker writes, and hides
     * its grid and axis lines.
     */
    public void setYAxis() {
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setAxisMaximum(5f);
        yAxis.setAxisMinimum(0f);
        yAxis.setGranularity(10f);
        yAxis.setTextSize(12f);
        yAxis.setTextColor(Color.BLACK);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
    }

    /**
     * Spans 0 to 100 so the 100 history points at x 0 to 99 fill the width.
     */
    private void setXAxis() {
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(100);
        xAxis.setDrawGridLines(false);
    }

    /**
     * Stops the ticker when the fragment is destroyed, so no task keeps posting to views of a
     * dialog that is gone.
     */
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Provides the context for the speed task, the preference reads and the blur; it is read in
     * onCreateView and later.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setBlurredBitMap(Bitmap bitmap) {
        Bitmap blurred = GaussianBlur.with(context).radius(25).render(bitmap);
        imageView.setImageBitmap(blurred);
    }

    /**
     * Same centred crop as in the memory dialog: a card-sized rectangle from the window's drawing
     * cache, offset by half the leftover screen width and height.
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
}
