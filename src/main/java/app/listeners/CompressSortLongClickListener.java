/*
 * Long-pressing the attached view shows a short toast with the compressed-size-sort string.
 * Returning true consumes the press, so no ordinary click is delivered after it.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.cyvirex.piccompress.CompressListActivity;
import com.cyvirex.piccompress.R;

public final class CompressSortLongClickListener implements View.OnLongClickListener {
    private final CompressListActivity activity;

    public CompressSortLongClickListener(CompressListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(activity, activity.getString(R.string.compressed_size_sort), Toast.LENGTH_SHORT).show();
        return true;
    }
}
