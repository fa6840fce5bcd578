package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dramedor.auto.model.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: shows the pictures of a list of ads one page at a time, moves on to the next by
 * itself every few seconds (back to the first after the last) and tells its callback of a tap.
 */
public class ImageCycleView extends FrameLayout {

    /** Told when the picture of an ad is tapped. */
    public interface ImageCycleCallback {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    private static final long CYCLE_DELAY_MS = 3000;

    private final List<ADInfo> infos = new ArrayList<>();
    private final ViewPager pager;
    private ImageCycleCallback callback;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (infos.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % infos.size(), true);
                postDelayed(this, CYCLE_DELAY_MS);
            }
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new CyclePagerAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the pictures of the given ads from the first one on and starts cycling through them.
     */
    public void setImageResources(List<ADInfo> list, ImageCycleCallback callback) {
        infos.clear();
        if (list != null) {
            infos.addAll(list);
        }
        this.callback = callback;
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        restartCycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private void restartCycle() {
        removeCallbacks(cycle);
        postDelayed(cycle, CYCLE_DELAY_MS);
    }

    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ADInfo info = infos.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(container.getContext()).load(info.getPic()).into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onImageClick(info, position, v);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // the list may have changed: every page is made anew
            return POSITION_NONE;
        }
    }
}
