/*
 * Seek bar listener shared by two screens and selected by kind. Kind 0 turns progress into the
 * CompressModeActivity's file size target in KB. Any other kind turns it into the
 * ResizeModeActivity's percent as a fraction, and both update their label.
 */
package app.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.cyvirex.piccompress.CompressModeActivity;
import com.cyvirex.piccompress.ResizeModeActivity;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AppCompatTextView label;
    public final AppCompatActivity activity;
    public final int kind;

    public SeekBarListener(AppCompatActivity activity, AppCompatTextView label, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AppCompatActivity customActivity;
        TextView label;
        switch (kind) {
            case 0: {
                label = this.label;
                // Progress 0 is raised to 1, so the target is never 0 KB. Progress 25 gives a
                // fileSizeTarget of 250 and the label 250K.
                progress = progress == 0 ? 1 : progress;
                customActivity = activity;
                ((CompressModeActivity) customActivity).fileSizeTarget = progress * 10;// 固定为 10 的倍数
                label.setText(((CompressModeActivity) customActivity).fileSizeTarget + "K");
                break;
            }
            default: {
                label = this.label;
                progress = progress == 0 ? 1 : progress;
                customActivity = activity;
                ((ResizeModeActivity) customActivity).percent = (float) progress / 100;
                label.setText(progress + "%");
            }
        }
    }

    /**
     * Start and stop of touch need no action, because every change is applied at once.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
