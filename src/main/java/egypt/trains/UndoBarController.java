/*
 * Shows a bar with a message and one undo button, and holds the token of the latest showUndoBar
 * call until undo clears it. The owning activity must forward its onSaveInstanceState and
 * onRestoreInstanceState calls here. A restored bar is shown immediately, without the fade.
 */
package egypt.trains;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

/**
 * The bar shown after a delete: a message and an undo button. Undo hides the bar and hands the
 * token back to the listener. The bar's state survives the activity's recreation.
 */
public class UndoBarController {

    public interface UndoListener {
        void onUndo(Parcelable token);
    }

    private View mBarView;
    private TextView mMessageView;
    private UndoListener mUndoListener;
    /**
     * Non-null only while the bar shows; hideUndoBar clears both this and the message.
     */
    private Parcelable mUndoToken;
    private CharSequence mUndoMessage;

    public UndoBarController(View undoBarView, UndoListener undoListener) {
        mBarView = undoBarView;
        mUndoListener = undoListener;
        mMessageView = (TextView) mBarView.findViewById(R.id.undobar_message);
        mBarView.findViewById(R.id.undobar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before hideUndoBar nulls it, so the listener still receives the token.
                Parcelable token = mUndoToken;
                hideUndoBar();
                mUndoListener.onUndo(token);
            }
        });
        // Starts hidden with no pending token.
        hideUndoBar();
    }

    /**
     * Shows the bar at once when immediate, else fading in.
     */
    public void showUndoBar(boolean immediate, CharSequence message, Parcelable undoToken) {
        mUndoToken = undoToken;
        // Kept for onSaveInstanceState; a new call replaces any earlier token without notifying
        // the listener.
        mUndoMessage = message;
        mMessageView.setText(mUndoMessage);
        mBarView.setVisibility(View.VISIBLE);
        if (immediate) {
            mBarView.setAlpha(1);
        } else {
            // Alpha is set to 0 first, so the fade starts from invisible even if the bar was
            // already showing.
            mBarView.setAlpha(0);
            mBarView.animate().alpha(1);
        }
    }

    private void hideUndoBar() {
        mBarView.setVisibility(View.GONE);
        mUndoMessage = null;
        mUndoToken = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence("undo_message", mUndoMessage);
        outState.putParcelable("undo_token", mUndoToken);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A saved null message means the bar was hidden, so nothing is shown; the token comes back
        // only together with a message.
        if (savedInstanceState != null && savedInstanceState.getCharSequence("undo_message") != null) {
            showUndoBar(true, savedInstanceState.getCharSequence("undo_message"), savedInstanceState.getParcelable("undo_token"));
        }
    }
}
