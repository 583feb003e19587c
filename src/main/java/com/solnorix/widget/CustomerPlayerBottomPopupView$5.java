package com.solnorix.widget;

import android.widget.SeekBar;

import com.solnorix.util.ResourceUtils;

/**
 * Reports a seek only when the user lets go of the bar, not on each progress change. It reads the
 * popup's context and listener fields.
 */
final class CustomerPlayerBottomPopupView$5 implements SeekBar.OnSeekBarChangeListener {
    private CustomerPlayerBottomPopupView popupView;

    CustomerPlayerBottomPopupView$5(CustomerPlayerBottomPopupView popupView) {
        this.popupView = popupView;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Only the bar with id seekBar_progress reports, and it sends its progress at release.
        if (seekBar.getId() == ResourceUtils.getId(this.popupView.context, "seekBar_progress")) {
            int curPosition = seekBar.getProgress();
            if (this.popupView.playerBottomListener != null) {
                this.popupView.playerBottomListener.onSeekTo(curPosition);
            }
        }
    }
}
