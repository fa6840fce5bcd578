/*
 * A SurfaceView that measures itself to the aspect ratio set by setImageSize. It shrinks one side
 * of the default measured size so the image fits without stretching.
 */
package org.m4m.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class TranscodeSurfaceView extends SurfaceView {
    int imageWidth;
    int imageHeight;

    public TranscodeSurfaceView(Context context, AttributeSet attr) {
        super(context,attr);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    int widthSpec;
    int heightSpec;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthSpec = widthMeasureSpec;
        heightSpec = heightMeasureSpec;

        int width = getDefaultSize(imageWidth, widthMeasureSpec);
        int height = getDefaultSize(imageHeight, heightMeasureSpec);

        // Until both image sizes are positive, the default size is used as is.
        if (imageWidth > 0 && imageHeight > 0) {

                // Compares aspect ratios by cross-multiplying. An image wider than the box cuts
                // the height, so 1920x1080 in 1000x1000 gives 1000x562. A taller image cuts the
                // width instead.
                if (imageWidth  * height > width * imageHeight) {
                    height = width * imageHeight / imageWidth;

                } else if (imageWidth  * height < width * imageHeight) {
                    width = height * imageWidth / imageHeight;
                }
        }



        setMeasuredDimension(width, height);
    }

}
