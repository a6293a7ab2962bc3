/*
 * Main-thread handling of the result of replacing the originals. Message 1 hides the progress bar
 * and shows a long success toast, and -1 hides it and shows a short failure toast.
 */
package app.listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvirex.piccompress.ImageCompressor;
import com.cyvirex.piccompress.R;

public final class ReplaceMessageCallback implements Handler.Callback {
    public final ImageCompressor compressor;
    public final ProgressBar progressBar;

    public ReplaceMessageCallback(ImageCompressor compressor, ProgressBar progressBar) {
        this.compressor = compressor;
        this.progressBar = progressBar;
    }

    @Override
    public final boolean handleMessage(Message input) {
        // Any other code returns false, which lets the Handler pass the message on to its own
        // handleMessage.
        boolean handled = false;
        View progressBar = this.progressBar;
        Context context = compressor.appContext;
        switch (input.what) {
            case 1: {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, context.getString(R.string.toast_replace), Toast.LENGTH_LONG).show();
                handled =  true;
                break;
            }
            case -1: {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, context.getString(R.string.toast_replace_failed), Toast.LENGTH_SHORT).show();
                handled = true;
            }
        }
        return handled;
    }
}
