/*
 * Shows a swipeable introduction of four pages with a row of dot indicators. initViews inflates
 * the four page layouts, hands them to a GuidePagerAdapter on the ViewPager and registers this
 * activity as the page listener. It then calls initDots to link each page to a dot. On each page
 * change the dot for the new page is disabled and the previous one re-enabled, so the disabled dot
 * marks the current page.
 */
package com.dramedor.auto.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppIntroductionActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{

    private ViewPager viewPager;
    private List<View> pageViews;
    private GuidePagerAdapter adapter;
    private ImageView[] dotViews;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout()
    {
        setContentView(R.layout.activity_app_introduction);
    }

    /**
     * findViewById finds the pager and the dot row only after initLayout has set the content view,
     * so initLayout must run before this method.
     */
    @Override
    protected void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        pageViews = new ArrayList<View>();
        pageViews.add(inflater.inflate(R.layout.app_introduction_one, null));
        pageViews.add(inflater.inflate(R.layout.app_instroduction_two, null));
        pageViews.add(inflater.inflate(R.layout.app_instroduction_three, null));
        pageViews.add(inflater.inflate(R.layout.app_introduction_four, null));
        adapter = new GuidePagerAdapter(pageViews, this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        initDots();
    }

    @Override
    protected void initData()
    {

    }


    /**
     * pageViews must be filled first, because its size fixes the dot count. The ll layout must
     * also hold at least that many ImageView children, in page order.
     */
    private void initDots()
    {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dotViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++)
        {
            dotViews[i] = (ImageView) ll.getChildAt(i);
            dotViews[i].setEnabled(true);
        }
        currentPage = 0;
        dotViews[currentPage].setEnabled(false);
    }

    private void setCurrentPage(int position)
    {
        // Ignores indices outside the page list and a reselect of the current page. For example,
        // moving from page 0 to page 2 disables dot 2, enables dot 0 and stores 2.
        if (position < 0
                || position > pageViews.size() - 1 || currentPage == position)
        {
            return;
        }
        dotViews[position].setEnabled(false);
        dotViews[currentPage].setEnabled(true);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        setCurrentPage(position);
    }

}
