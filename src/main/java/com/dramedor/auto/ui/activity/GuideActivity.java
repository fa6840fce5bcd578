/*
 * Shows a full-screen pager of three guide images with a row of dots under it, and a separate
 * selected-dot view that slides across the dots as the pager scrolls. initPages builds one
 * ImageView and one dot per image, gives the ImageViews to GuidePagerAdapter, and reads the dot
 * spacing once layout is done so that GuidePageChangeListener can place the selected dot. The
 * start button is visible only on the last page. Pressing it stores key_first_used as false, opens
 * MainActivity and finishes this screen.
 */
package com.dramedor.auto.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dramedor.auto.MainActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.utils.DensityUtils;
import com.dramedor.auto.utils.LogUtils;
import com.dramedor.auto.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "GuideActivity";
    /** 引导页面图片 */
    private int[] guideImages = {
            R.mipmap.guide1,
            R.mipmap.guide2,
            R.mipmap.guide3
    };
    /**
     * Filled once in initPages and never rebuilt, so the adapter hands back the same view, with
     * its image already loaded, each time a page is created again.
     */
    private List<ImageView> imageViews;
    private ViewPager viewPager;
    private LinearLayout pointContainer;
    private View pointSelected;
    private Button startButton;
    /**
     * Horizontal pixel distance between the left edges of two neighbouring dots; it is 0 until the
     * first layout pass, so the selected dot stays put until then.
     */
    private int pointSpace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is applied before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // initViews has to run before initPages, which adds dots to pointContainer and sets the
        // adapter on viewPager.
        initViews();
        initPages();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        pointContainer = (LinearLayout) findViewById(R.id.guide_point_container);
        pointSelected = findViewById(R.id.guide_point_selected);
        startButton = (Button) findViewById(R.id.guide_btn_start);
        startButton.setOnClickListener(this);
    }

    private void initPages() {
        imageViews = new ArrayList<>();
        for(int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            Glide.with(this).load(guideImages[i]).asBitmap().into(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(imageView);
            //加入导航小圆点
            View pointView = new View(this);
            pointView.setBackgroundResource(R.drawable.guide_dot_focus);
            // Each dot is 10dp square, and every dot after the first gets a 10dp left margin, so
            // left edges are 20dp apart.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 10), DensityUtils.dpToPx(this, 10));
            if(i != 0) {
                params.leftMargin = DensityUtils.dpToPx(this, 10);
            }
            pointContainer.addView(pointView, params);
        }
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // Child left offsets only exist after layout, so the spacing is read in a global layout
        // callback that removes itself after its first run.
        pointSelected.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                //获取小圆点的间距
                pointSpace = pointContainer.getChildAt(1).getLeft() - pointContainer.getChildAt(0).getLeft();
                LogUtils.logDebug(TAG, "mPointSpace : " + pointSpace);
                //当页面已经初始化完毕后，销毁此监听器。
                pointSelected.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == startButton) {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        // Writing false under key_first_used records that the guide has been passed, and finish()
        // keeps Back in MainActivity from returning here.
        PreferenceUtils.putValue(this, "key_first_used", false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * The offset is rounded to the nearest pixel by adding 0.5 before the cast. Example: with
         * pointSpace 60, position 1 and offset 0.5, the margin is (int)(30 + 0.5) + 60 = 90,
         * halfway between the second and third dots.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //更新小白点的位置
            int pointMarginLeft = (int) (pointSpace * positionOffset + 0.5f) + position * pointSpace;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pointSelected.getLayoutParams();
            params.leftMargin = pointMarginLeft;
            pointSelected.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            // With three images the button only shows at position 2, and any other page hides it
            // with GONE.
            if(position == imageViews.size() - 1)
                startButton.setVisibility(View.VISIBLE);
            else
                startButton.setVisibility(View.GONE);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 when the list has not been built yet.
            return imageViews != null ? imageViews.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the prebuilt view for this position, and destroyItem detaches it so the same
            // instance can be added again later.
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
