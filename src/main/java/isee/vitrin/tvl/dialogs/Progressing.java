package isee.vitrin.tvl.dialogs;

import android.animation.ValueAnimator;

/**
 * Counts from 0 to 100 over a second and tells its listener each step, to animate a bar up to its
 * value.
 */
public class Progressing {
    private static final long DURATION_MS = 1000;

    public interface ProgressListener {
        void onProgress(int percent);
    }

    private ProgressListener listener;

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Each call runs a fresh animator, so two calls run two counts side by side.
     */
    public void start() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(animation -> {
            // The listener is read on every frame: one set after start is still reached, and a
            // null one is skipped.
            if (listener != null)
                listener.onProgress((int) animation.getAnimatedValue());
        });
        animator.start();
    }
}
