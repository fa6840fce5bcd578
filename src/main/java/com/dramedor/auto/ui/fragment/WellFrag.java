/*
 * Shows the chosen-articles feed under a header with an auto-rotating advertisement banner. It
 * fills the feed with cached type-0 articles first, then pages it from ArticleImpl according to
 * the request type. initContent inflates the header and builds the banner, and initItemView later
 * attaches that header to the wrapper adapter. The banner is built from AdvertisementDao entries
 * whose type equals AppConstants.STATUS_TWO, plus one row of indicator dots. An AutoScrollHandler
 * advances the pager every five seconds, pauses while a finger is down, and stops in
 * onDestroyView. Article clicks open DetailActivity, and RectHolder events with the matching type
 * write praise and comment changes back into mArticles.
 */
package com.dramedor.auto.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.BannerAdapter;
import com.dramedor.auto.api.IArticle;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.api.impl.SystemImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.AdvertisementDao;
import com.dramedor.auto.event.RectHolder;
import com.dramedor.auto.model.Advertisement;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.LoadWellChosenArticleRsp;
import com.dramedor.auto.ui.activity.DetailActivity;
import com.dramedor.auto.ui.widget.TouchedViewPager;
import com.dramedor.auto.utils.PhoneInfoUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.PhoneData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 精选
 */
public class WellFrag extends ArticleBaseFragment {

    private TouchedViewPager viewPager;
    private BannerAdapter adPagerAdapter;
    private List<Advertisement> advertisements = new ArrayList<>();
    private LinearLayout pointContainer;
    /**
     * Created lazily by refreshAdvertisements only when there is more than one ad; touch handling
     * and onDestroyView null-check it for that reason.
     */
    private AutoScrollHandler autoScrollTask;
    private RelativeLayout headView;

    private boolean cacheLoaded;

    @Override
    protected void initItems() {
        // Fills the list synchronously from the local store with type 0 before any network
        // request, so the feed shows cached articles at once.
        mArticles.addAll(mDataStore.getArticlesByType(mContext, 0));
        cacheLoaded = true;
    }

    @Override
    protected void initContent(LayoutInflater inflater, ViewGroup container) {
        headView = (RelativeLayout) inflater.inflate(R.layout.chosen_fragment_ads_head, container, false);
        pointContainer = (LinearLayout) headView.findViewById(R.id.head_list_point_container);
        viewPager = (TouchedViewPager) headView.findViewById(R.id.head_list_viewpager);
        // Needs headView, pointContainer and viewPager to exist, so it has to run after the finds
        // above.
        refreshAdvertisements();
    }

    @Override
    protected void initItemView() {
        // Uses the headView built in initContent, so initContent must have run before this method.
        mWrapperAdapter.addHeaderView(headView);
    }

    @Override
    public void onDestroyView() {
        if (autoScrollTask != null) {
            autoScrollTask.stop();
        }
        super.onDestroyView();
    }

    @Override
    protected void requestData(final RequestType requestType) {

        // Both values stay null for a signed-out user, and the request is still sent with nulls.
        String userId = null, token = null;
        CurrentLoginUser currentLoginUser = DvrApp.getInstance().loginUser;
        if (currentLoginUser != null) {
            userId = currentLoginUser.userId;
            token = currentLoginUser.token;
        }
        IArticle articleImpl = ArticleImpl.getInstance();
        int requestPage = 1;
        switch (requestType) {
            case PULL_FRESH:
                // A pull-to-refresh restarts at page 1; mCurrentPage itself is left as it is here.
                requestPage = 1;
                break;
            case PULL_LOAD:
                // Increments mCurrentPage before the request goes out; a failed load steps it
                // back again.
                requestPage = ++mCurrentPage;
                break;
            case FIRST:
                requestPage = 1;
                break;
            // Unlisted request types keep requestPage at 1.
            default:
        }
        articleImpl.loadWellChosenArticle(mContext, userId, token, null, null, requestPage,  mPageSize, new HttpCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess(Object response) {
                // The spinner and mLoading are reset before the items are handled, so an exception
                // inside handleLoadResult, which is only printed, cannot leave the list stuck
                // loading.
                mSwipeRefreshWidget.setRefreshing(false);
                mLoading = false;
                LoadWellChosenArticleRsp demo = (LoadWellChosenArticleRsp) response;
                List<Article> items = demo.getItems();
                try {
                    handleLoadResult(requestType, items, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object response, Object errorObj) {
                // Rolls back the increment made for PULL_LOAD, so the next load asks for the same
                // page again; for example, page 3 failing leaves mCurrentPage at 2.
                if (requestType == RequestType.PULL_LOAD) {
                    mCurrentPage--;
                }
                mLoading = false;
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onNetWorkError() {
                ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);
                if (requestType == RequestType.PULL_LOAD) {
                    mCurrentPage--;
                }
                mLoading = false;
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onAfter() {

            }
        });
    }


    @Override
    protected void onFreshRequested() {
        // Remote info is requested only while the banner list is empty; on success the banner is
        // rebuilt from the DAO.
        if (advertisements.size() == 0) {
            String userId = null, token = null, deviceId = null;
            if (DvrApp.getInstance().loginUser != null) {
                userId = DvrApp.getInstance().loginUser.userId;
                token = DvrApp.getInstance().loginUser.token;
                // The device id is read only for a signed-in user and stays null otherwise.
                deviceId = SystemUtils.getDeviceId2(mContext);
            }
            PhoneData phoneData = PhoneInfoUtils.getPhoneData(mContext);
            SystemImpl.getInstance().loadLocalInfo(mContext, userId, token, deviceId, phoneData, new HttpCallback() {
                @Override
                public void onSuccess(Object response) {
                    refreshAdvertisements();
                }

                @Override
                public void onFailure(Object response, Object errorObj) {

                }

                @Override
                public void onNetWorkError() {

                }

                @Override
                public void onBefore() {

                }

                @Override
                public void onAfter() {

                }
            });
        }
    }

    protected void refreshAdvertisements() {
        List<Advertisement> allAdvertisements = AdvertisementDao.getInstance().getAll(mContext);
        // The list is cleared in place because the BannerAdapter built below keeps a reference to
        // it.
        advertisements.clear();
        if (allAdvertisements != null) {
            for (int i = 0; i < allAdvertisements.size(); i++) {
                if (allAdvertisements.get(i).getType() == AppConstants.STATUS_TWO) {
                    advertisements.add(allAdvertisements.get(i));
                }
            }
            // The placeholder is added whenever no entry of this type was found, so the list is
            // never empty.
            if (advertisements.size() == 0) {
                Advertisement advertisement = new Advertisement();
                advertisements.add(advertisement);
            }
        } else {
            // A null result from the DAO also gets a single empty Advertisement, so the banner and
            // updateDots always have at least one entry.
            Advertisement advertisement = new Advertisement();
            advertisements.add(advertisement);
        }
        for (int i = 0; i < advertisements.size(); i++) {
            View view = new View(getActivity());
            // One 20x20 dot per ad, each after the first spaced 15 to its left; updateDots enables
            // only the dot for the current ad.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            if (i != 0) {
                layoutParams.leftMargin = 15;
            }
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.drawable.advertise_dot_selector);
            pointContainer.addView(view);
        }
        adPagerAdapter = new BannerAdapter(mContext, advertisements);
        viewPager.setAdapter(adPagerAdapter);
        if (advertisements.size() > 1) {
            // Starts at a multiple of the ad count so the first ad and the first dot line up. For
            // example, with 3 ads Integer.MAX_VALUE / 2 is 1073741823, which leaves remainder 0,
            // so the start is 1073741823 and 1073741823 % 3 selects dot 0.
            viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % advertisements.size());
            // With one ad the handler is never created, so a single banner does not rotate.
            if (autoScrollTask == null) {
                autoScrollTask = new AutoScrollHandler();
            }
            // start removes any pending run first, so calling it again does not queue a second
            // timer.
            autoScrollTask.start();
            updateDots();
        }
        viewPager.setOnTouchListener(new TouchPauseListener());
        viewPager.setOnPageChangeListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updating the dots on every scroll step keeps them in sync during both swipes and
        // auto-scroll.
        updateDots();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes mArticles directly and is also sent to DetailActivity together with the
        // CODE_NINETY_EIGHT type.
        String id = mArticles.get(position).getId();
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra(AppConstants.IntentExtras.ARTICLE_ID, id);
        intent.putExtra(AppConstants.IntentExtras.POSITION, position);
        intent.putExtra(AppConstants.IntentExtras.TYPE, AppConstants.CODE_NINETY_EIGHT);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDataChange(RectHolder event) {
        // Only updates tagged with the CODE_NINETY_EIGHT type sent in onItemClick are applied. The
        // RectHolder fields carry the article position in left, the praise flag in top and the
        // comment count in right.
        if (event.getBottom() == AppConstants.CODE_NINETY_EIGHT) {
            Article article = mArticles.get(event.getLeft());
            article.setPraiseFlag(event.getTop());
            article.setCommentCount(event.getRight());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 下标
     */
    private void updateDots() {
        // Maps the pager item back to an ad index with modulo. refreshAdvertisements always leaves
        // at least one ad, so the divisor is never zero.
        int count = viewPager.getCurrentItem() % advertisements.size();
        for (int i = 0; i < pointContainer.getChildCount(); i++) {
            pointContainer.getChildAt(i).setEnabled(i == count);
        }
    }

    /**
     * Runs on the main thread that created it. Each run reschedules itself, so it keeps going
     * until stop removes the pending callback.
     */
    private class AutoScrollHandler extends Handler implements Runnable {
        @Override
        public void run() {
            int i = viewPager.getCurrentItem();
            if (viewPager.getAdapter() != null) {
                // Wraps back to the first page after the last one; for example, with a count of 5,
                // page 4 moves to page 0.
                if (i == viewPager.getAdapter().getCount() - 1) {
                    i = 0;
                } else {
                    i++;
                }
                viewPager.setCurrentItem(i);
            }
            postDelayed(this, 5000L);
        }

        public void start() {
            removeCallbacks(this);
            postDelayed(this, 5000L);
        }

        public void stop() {
            removeCallbacks(this);
        }
    }

    private class TouchPauseListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (autoScrollTask != null) {
                        autoScrollTask.stop();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (autoScrollTask != null) {
                        autoScrollTask.start();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return false;
        }
    }
}
