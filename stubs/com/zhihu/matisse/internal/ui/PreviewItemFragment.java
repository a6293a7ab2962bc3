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
    public Object mListener;

    /** The image's single-tap listener; fragment is the one showing the image. */
    public static final class TapListener {
        public final PreviewItemFragment fragment;

        public TapListener(PreviewItemFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageViewTouch image = new ImageViewTouch(inflater.getContext(), null);
        image.mSingleTapListener = new TapListener(this);
        ImageItem item = requireArguments().getParcelable("item");
        Glide.with(this).load(item.uri).into(image);
        return image;
    }
}
