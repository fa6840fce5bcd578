/*
 * Pages two article feeds in a ViewPager whose adapter creates WellFrag at position 0 and
 * LatestFrag at 1. Each page the adapter instantiates is kept in pages, so getPage can hand the
 * live feeds to callers. The two titles and the pager stay in step both ways: a title tap moves
 * the pager, and a page change dims the other title.
 */
package com.dramedor.auto.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.auto.BaseFragment;
import com.dramedor.auto.R;

/**
 * The "chosen" tab of the main screen: two article feeds, well chosen (WellFrag) and latest
 * (LatestFrag), paged side by side under two titles.
 */
public class BaseChosenFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Its length is also the pager's page count.
     */
    private final ArticleBaseFragment[] pages = new ArticleBaseFragment[2];
    private TextView[] titles;
    private ViewPager viewPager;

    public static BaseChosenFragment newInstance(String param1, String param2) {
        BaseChosenFragment fragment = new BaseChosenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chosen, container, false);
        titles = new TextView[]{(TextView) root.findViewById(R.id.tv_chosen_well),
                (TextView) root.findViewById(R.id.tv_chosen_latest)};
        for (TextView title : titles) {
            title.setOnClickListener(this);
        }
        viewPager = (ViewPager) root.findViewById(R.id.vp_chosen);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 0 yields the latest feed.
                return position == 0 ? new WellFrag() : new LatestFrag();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Also reached for pages the manager restored, so the array always holds the live
                // pages.
                pages[position] = (ArticleBaseFragment) super.instantiateItem(container, position);
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTitle(position);
            }
        });
        // The pager starts on page 0 and onPageSelected does not fire for that, so the first title
        // is marked here.
        markTitle(0);
        return root;
    }

    private void markTitle(int position) {
        for (int i = 0; i < titles.length; i++) {
            // The selected title is drawn opaque, the other at 70 percent opacity.
            titles[i].setAlpha(i == position ? 1f : 0.7f);
        }
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the latest title selects page 0.
        viewPager.setCurrentItem(v.getId() == R.id.tv_chosen_latest ? 1 : 0);
    }

    /** The feed page at the position (0 well chosen, 1 latest), or null before it is created. */
    public ArticleBaseFragment getPage(int position) {
        // Positions other than 0 or 1 throw ArrayIndexOutOfBoundsException.
        return pages[position];
    }

}
