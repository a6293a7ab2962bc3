package com.zhihu.matisse;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the image picker library (a modified Matisse, not served by any registry): the
 * entry object, holding the activity (mContext) or fragment (mFragment) that starts the picker.
 */
public final class Matisse {
    public final WeakReference<Activity> mContext;
    public final WeakReference<Fragment> mFragment;

    public Matisse(Activity activity) {
        mContext = new WeakReference<>(activity);
        mFragment = null;
    }
}
