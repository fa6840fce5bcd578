package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dramedor.auto.model.ADInfo;

/**
 * Image carousel of ads. Its only user, {@code model.Header}, keeps just its tap callback, so the
 * view holds no more than that type.
 */
public class ImageCycleView extends FrameLayout {

    /** Told when the picture of an ad is tapped. */
    public interface ImageCycleCallback {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
