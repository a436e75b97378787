// Stand-in for the SlidingLayer widget (com.slidinglayer): the library is not served anywhere;
// this FrameLayout keeps an open/closed state and tells its listener when it changes.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();
    }

    private boolean opened;
    private boolean slidingEnabled = true;
    private OnInteractListener listener;

    public SlidingLayer(Context context) {
        super(context);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    /** Whether the user may drag the layer; there is no dragging here, so it is only kept. */
    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public boolean isOpened() {
        return opened;
    }

    /** Nothing happens when already open; there is no animation, so both callbacks come at once. */
    public void openLayer(boolean smoothAnimation) {
        if (opened) {
            return;
        }
        if (listener != null) {
            listener.onOpen();
        }
        opened = true;
        if (listener != null) {
            listener.onOpened();
        }
    }

    /** Nothing happens when already closed; there is no animation, so both callbacks come at once. */
    public void closeLayer(boolean smoothAnimation) {
        if (!opened) {
            return;
        }
        if (listener != null) {
            listener.onClose();
        }
        opened = false;
        if (listener != null) {
            listener.onClosed();
        }
    }
}
