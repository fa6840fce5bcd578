package com.dramedor.auto.ui.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/** Glide target that puts the loaded bitmap into the given ImageView. */
public class ImageBitmapTarget extends BitmapImageViewTarget {

    public ImageBitmapTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        if (resource != null) view.setImageBitmap(resource);
    }
}
