/*
 * Handles three screen buttons, chosen by kind. Kind 1 flips the list's sort order and re-sorts
 * the adapter's items. Kind 3 returns the adjusted scale, quality and compressed size to the
 * calling screen and closes. Any other kind opens registration from the login screen.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvirex.piccompress.CompressListActivity;
import com.cyvirex.piccompress.ItemAdjustActivity;
import com.cyvirex.piccompress.LoginActivity;
import com.cyvirex.piccompress.RegisterActivity;

import java.util.Collections;

/**
 * Screen button clicks. kind selects the action and decides how activity is cast:
 * 1 CompressListActivity, 3 ItemAdjustActivity, 4 LoginActivity.
 */
public final class ScreenClickListener implements View.OnClickListener {
    public final int kind;
    public final Object activity;

    public ScreenClickListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                CompressListActivity listActivity = (CompressListActivity) activity;
                // The button's selected state holds the order: each click flips it and re-sorts.
                listActivity.sortButton.setSelected(!listActivity.sortButton.isSelected());
                // The flipped selected flag tells SizeOrderComparator which direction to sort in,
                // so each click reverses the previous order.
                Collections.sort(listActivity.adapter.items, new SizeOrderComparator(listActivity.sortButton.isSelected()));
                // The list was sorted in place, so the adapter must be told before the rows
                // redraw.
                listActivity.adapter.notifyDataSetChanged();
                break;
            }
            case 3: {
                ItemAdjustActivity adjustActivity = (ItemAdjustActivity) activity;
                // Only the third entry of compressedSize is returned as "compressed_size",
                // together with scale and mass.
                adjustActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("SCALE", adjustActivity.scale)
                        .putExtra("MASS", adjustActivity.mass).putExtra("compressed_size", adjustActivity.compressedSize[2]));
                // Finishing the screen delivers the RESULT_OK intent to the activity that started
                // it.
                adjustActivity.finish();
                break;
            }
            default: {
                LoginActivity login = (LoginActivity) activity;
                // Every kind other than 1 and 3 lands here, casting activity to a LoginActivity.
                login.startActivity(new Intent(login, RegisterActivity.class));
                break;
            }
        }
    }
}
