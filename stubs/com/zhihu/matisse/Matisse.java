package com.zhihu.matisse;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the image picker library (a modified Matisse, not served by any registry): the
 * entry object, holding the activity (a) or fragment (b) that starts the picker.
 */
public final class Matisse {
    public final WeakReference<Activity> a;
    public final WeakReference<Fragment> b;

    public Matisse(Activity activity) {
        a = new WeakReference<>(activity);
        b = null;
    }
}
