/*
 * Extends the transport-control glue with a repeat action, and with thumbs-down and thumbs-up
 * actions when likeActions is set. The state lives in the actions' indexes. onActionClicked
 * toggles like or dislike, keeping them exclusive, or steps the repeat mode. Each setter redraws
 * its action through refresh, and any other action goes to the base glue.
 */
package isee.vitrin.tvl.media;

import android.app.Activity;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

/**
 * The player's transport controls, with a repeat action and, for movies, like and dislike actions
 * whose state the player screen reads and sets.
 */
public class VideoMediaPlayerGlue<T extends PlayerAdapter> extends PlaybackTransportControlGlue<T> {
    private final PlaybackControlsRow.RepeatAction mRepeatAction;
    private final PlaybackControlsRow.ThumbsUpAction mThumbsUpAction;
    private final PlaybackControlsRow.ThumbsDownAction mThumbsDownAction;
    private final boolean mLikeActions;

    public VideoMediaPlayerGlue(Activity context, T impl, boolean likeActions) {
        super(context, impl);
        mLikeActions = likeActions;
        mRepeatAction = new PlaybackControlsRow.RepeatAction(context);
        mThumbsUpAction = new PlaybackControlsRow.ThumbsUpAction(context);
        mThumbsDownAction = new PlaybackControlsRow.ThumbsDownAction(context);
        // Both thumbs start outlined. If the controls row does not exist yet, refresh returns
        // early, but the index is still set.
        setLike(false);
        setDislike(false);
    }

    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter adapter) {
        super.onCreateSecondaryActions(adapter);
        // The secondary row shows thumbs-down, then thumbs-up, then repeat. Without like actions
        // it shows only repeat after the base actions.
        if (mLikeActions) {
            adapter.add(mThumbsDownAction);
            adapter.add(mThumbsUpAction);
        }
        adapter.add(mRepeatAction);
    }

    @Override
    public void onActionClicked(Action action) {
        if (action == mThumbsUpAction) {
            setLike(!isLike());
            // Like and dislike are exclusive: with dislike solid, pressing thumbs-up makes like
            // solid and turns dislike back to outline.
            if (isLike())
                setDislike(false);
        } else if (action == mThumbsDownAction) {
            setDislike(!isDislike());
            if (isDislike())
                setLike(false);
        } else if (action == mRepeatAction) {
            // The repeat mode advances one index and wraps at the action count. With a count of 3,
            // index 2 goes to 0.
            setMode(mRepeatAction.getIndex() + 1 == mRepeatAction.getActionCount() ? 0 : mRepeatAction.getIndex() + 1);
        } else {
            super.onActionClicked(action);
        }
    }

    public void setMode(int mode) {
        mRepeatAction.setIndex(mode);
        refresh(mRepeatAction);
    }

    public void setLike(boolean like) {
        mThumbsUpAction.setIndex(like ? PlaybackControlsRow.ThumbsAction.INDEX_SOLID : PlaybackControlsRow.ThumbsAction.INDEX_OUTLINE);
        refresh(mThumbsUpAction);
    }

    public boolean isLike() {
        return mThumbsUpAction.getIndex() == PlaybackControlsRow.ThumbsAction.INDEX_SOLID;
    }

    public void setDislike(boolean dislike) {
        mThumbsDownAction.setIndex(dislike ? PlaybackControlsRow.ThumbsAction.INDEX_SOLID : PlaybackControlsRow.ThumbsAction.INDEX_OUTLINE);
        refresh(mThumbsDownAction);
    }

    public boolean isDislike() {
        return mThumbsDownAction.getIndex() == PlaybackControlsRow.ThumbsAction.INDEX_SOLID;
    }

    /** Redraws the action where the controls row shows it. */
    private void refresh(Action action) {
        // Before the controls row exists there is nothing to redraw.
        if (getControlsRow() == null)
            return;
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) getControlsRow().getSecondaryActionsAdapter();
        // When like actions are off, the thumbs actions are absent, indexOf returns -1, and
        // nothing is notified.
        int index = adapter.indexOf(action);
        if (index >= 0)
            adapter.notifyArrayItemRangeChanged(index, 1);
    }
}
