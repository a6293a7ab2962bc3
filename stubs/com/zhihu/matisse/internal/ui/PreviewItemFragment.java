package com.zhihu.matisse.internal.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import model.ImageItem;

/**
 * Stand-in for the image picker library (a modified Matisse, not served by any registry): shows
 * the "item" argument zoomable in an ImageViewTouch.
 */
public class PreviewItemFragment extends Fragment {
    /** The listener of taps on the image: the hosting activity while attached. */
    public Object a;

    /** The image's single-tap listener; d is the fragment showing the image. */
    public static final class TapListener {
        public final PreviewItemFragment d;

        public TapListener(PreviewItemFragment d) {
            this.d = d;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        a = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageViewTouch image = new ImageViewTouch(inflater.getContext(), null);
        image.F = new TapListener(this);
        ImageItem item = requireArguments().getParcelable("item");
        Glide.with(this).load(item.uri).into(image);
        return image;
    }
}
