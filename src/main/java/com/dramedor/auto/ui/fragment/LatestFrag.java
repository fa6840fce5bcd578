/*
 * Builds an article list with a header of four channel tags, filling in the hooks of
 * ArticleBaseFragment. The tag icons and texts are held in lists aligned by index with channelIds
 * and channelTitles, which are filled from locally stored channels. Covers fetched from the server
 * are matched to tags by channel id. Articles start from the locally cached set of type 1 and are
 * then requested page by page. A refresh also re-binds the channels and, if none are stored, asks
 * for local info and binds again. Opening an article sends its position and a type code, and a
 * RectHolder event carrying that code updates the praise flag and comment count of the article at
 * that position.
 */
package com.dramedor.auto.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.R;
import com.dramedor.auto.api.IArticle;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.api.impl.SystemImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.constant.AppConstants.IntentExtras;
import com.dramedor.auto.dao.ChannelDao;
import com.dramedor.auto.event.RectHolder;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.model.ArticleCategory;
import com.dramedor.auto.model.Channel;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.ListByCategoryArticleRsp;
import com.dramedor.auto.net.response.LoadCategoryArticleRsp;
import com.dramedor.auto.ui.activity.ArticleSpecifiedTypeActivity;
import com.dramedor.auto.ui.activity.DetailActivity;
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
 * 最新
 */
public class LatestFrag extends ArticleBaseFragment implements View.OnClickListener {

    /**
     * Header tag views. initContent also copies them into tagIcons and tagTexts, so that index i
     * in those lists lines up with index i in channelIds and channelTitles.
     */
    private ImageView tagIcon1;
    private ImageView tagIcon2;
    private ImageView tagIcon3;
    private ImageView tagIcon4;

    private List<ImageView> tagIcons = new ArrayList<>();
    private List<TextView> tagTexts = new ArrayList<>();

    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private TextView tagText4;

    /**
     * Channels read from ChannelDao by bindChannels; their order decides which tag shows which
     * channel.
     */
    private List<Channel> channels;

    /**
     * Filled together with channelTitles in bindChannels, one entry per channel. The id is turned
     * into a String so it can be compared with ArticleCategory.getChannelId.
     */
    private List<String> channelIds = new ArrayList<>();
    private List<String> channelNames = new ArrayList<>();
    private List<String> channelTitles = new ArrayList<>();
    private List<ArticleCategory> channelCategories = new ArrayList<>();// 存放四个标签对应的name和cover



    private LinearLayout headerView;
    private boolean loaded;

    @Override
    protected void initContent(LayoutInflater inflater, ViewGroup container) {
        // Inflated with container as the layout parent but not attached, because initItemView
        // later adds it to mWrapperAdapter.
        headerView = (LinearLayout) inflater.inflate(R.layout.chosen_fragment_tag_head, container, false);
        tagIcon1 = (ImageView) headerView.findViewById(R.id.head_iv_tag1);
        tagIcon2 = (ImageView) headerView.findViewById(R.id.head_iv_tag2);
        tagIcon3 = (ImageView) headerView.findViewById(R.id.head_iv_tag3);
        tagIcon4 = (ImageView) headerView.findViewById(R.id.head_iv_tag4);

        tagText1 = (TextView) headerView.findViewById(R.id.head_tv_tag1);
        tagText2 = (TextView) headerView.findViewById(R.id.head_tv_tag2);
        tagText3 = (TextView) headerView.findViewById(R.id.head_tv_tag3);
        tagText4 = (TextView) headerView.findViewById(R.id.head_tv_tag4);

        // createHeader clears these lists on every call, so they hold only the current views.
        tagIcons.clear();
        tagTexts.clear();
        tagIcons.add(tagIcon1);
        tagIcons.add(tagIcon2);
        tagIcons.add(tagIcon3);
        tagIcons.add(tagIcon4);

        tagTexts.add(tagText1);
        tagTexts.add(tagText2);
        tagTexts.add(tagText3);
        tagTexts.add(tagText4);

        // Must come after the lists are filled above, since bindChannels writes through tagTexts
        // by index.
        bindChannels();

        // All four icons share this fragment's onClick, which tells them apart by view id.
        tagIcon1.setOnClickListener(this);
        tagIcon2.setOnClickListener(this);
        tagIcon3.setOnClickListener(this);
        tagIcon4.setOnClickListener(this);
    }

    /**
     * 绑定四个标签数据
     */
    private void bindChannels() {
        // Requires at most four channels, the size of tagTexts. Each call clears and refills
        // channelTitles and channelIds, so repeated binding does not pile up entries.
        channels = ChannelDao.getInstance().getChannels(mContext);
        channelTitles.clear();
        channelIds.clear();

        for (int index = 0; index < channels.size(); index ++) {
            // The tag text is the title with a leading "#"; a title News shows as "#News".
            tagTexts.get(index).setText("#" + channels.get(index).getTitle());
            channelTitles.add(channels.get(index).getTitle());
            channelIds.add(channels.get(index).getId() + "");
        }
    }

    @Override
    protected void initItemView() {
        // initContent must already have run, since headerView is created there.
        mWrapperAdapter.addHeaderView(headerView);
        loadChannelCovers(ArticleBaseFragment.RequestType.FIRST);
    }


    @Override
    protected void initItems() {
        // Fills the list from the data store before any network request.
        mArticles.addAll(mDataStore.getArticlesByType(mContext, 1));
        loaded = true;
    }

    /**
     * 加载四个标签的cover
     * @param requestType
     */
    private void loadChannelCovers(final RequestType requestType) {

        IArticle iArticle = ArticleImpl.getInstance();
        iArticle.loadLastInCategoryArticle(mContext, new HttpCallback() {
            @Override
            public void onSuccess(Object model) {
                // Every category is compared with every channel id. A match loads that category's
                // cover into the icon at the channel's index; for example, channelIds ["3","7"]
                // and a category with channelId "7" fill the second icon. Null categories are
                // skipped.
                List<ArticleCategory> items = ((LoadCategoryArticleRsp) model).getItems();
                channelCategories.addAll(items);
                // Only FIRST and PULL_FRESH update icons; for any other request type the response
                // is only appended to channelCategories.
                switch (requestType){
                    case FIRST:
                    case PULL_FRESH:
                        for (int index = 0; index < channelIds.size(); index ++) {
                            for (int ind = 0; ind < items.size(); ind++) {
                                ArticleCategory articleCategory = items.get(ind);
                                if(articleCategory != null) {
                                    if (channelIds.get(index).equals(articleCategory.getChannelId())) {
                                        // Once the fragment has no activity, the whole callback
                                        // returns, so no further covers are loaded.
                                        if(getActivity() == null) return;
                                        // A solid ColorDrawable is shown until the image arrives,
                                        // and the source image is kept in Glide's disk cache.
                                        Glide.with(mContext).
                                                load(articleCategory.getCoverImage())
                                                .placeholder(new ColorDrawable(-11184811))
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(tagIcons.get(index));
                                    }
                                }
                            }
                        }

                        break;
                }
            }

            @Override
            public void onFailure(Object model, Object error) {
                // On failure, shows a toast containing the response model's text.
                ToastUtils.showToast(mContext, "tag" + model.toString(), 0);
            }

            @Override
            public void onNetWorkError() {}

            @Override
            public void onBefore() {}

            @Override
            public void onAfter() {}
        });

    }

    @Override
    protected void requestData(final RequestType requestType) {
        // Both stay null when nobody is logged in and are passed on as null.
        String userId = null;
        String token = null;
        CurrentLoginUser loginUser = DvrApp.getInstance().loginUser;
        if (loginUser != null) {
            userId = loginUser.userId;
            token = loginUser.token;
        }
        // The footer spinner is shown for every request type.
        mFootProgress.setVisibility(View.VISIBLE);

        IArticle iArticle = ArticleImpl.getInstance();
        int requestPage = 1;
        switch (requestType) {
            case FIRST:
                // FIRST and PULL_FRESH both request page 1. Only PULL_LOAD moves to the next page,
                // by incrementing mCurrentPage before the request. If the load then fails,
                // mCurrentPage is moved back.
                requestPage = 1;
                break;
            case PULL_LOAD:
                // For example, mCurrentPage 2 becomes 3 and page 3 is requested; on failure the
                // handlers below restore it to 2.
                requestPage = (++mCurrentPage);
                break;
            case PULL_FRESH:
                requestPage = 1;
                break;
        }
        // The three null arguments are passed before the page number, followed by mPageSize.
        iArticle.listByCategoryArticle(mContext, userId, token, null, null, null, requestPage, mPageSize, new HttpCallback() {
            @Override
            public void onSuccess(Object model) {
                List<Article> items = ((ListByCategoryArticleRsp) model).getItems();
                try {
                    // The trailing 1 matches the cache key used in initItems, which is
                    // also 1.
                    handleLoadResult(requestType, items, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetWorkError() {
                // A network error shows a timeout toast. Both error paths then undo the page step,
                // clear mLoading and stop the refresh spinner; onFailure does this without a
                // toast.
                ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.rem_connect_outtime), 0);
                if (requestType == RequestType.PULL_LOAD) mCurrentPage--;
                mLoading = false;
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onFailure(Object model, Object error) {
                if (requestType == RequestType.PULL_LOAD) mCurrentPage--;
                mLoading = false;
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
            }
        });
    }

    @Override
    protected void onFreshRequested() {
        // Channels are re-read from ChannelDao on every refresh.
        bindChannels();

        // loadLocalInfo is called only when no channels are bound. Its success runs bindChannels
        // again, which re-reads ChannelDao.
        if (channelIds.size() == 0 || channelTitles.size() == 0) {
            String userId = null;
            String token = null;
            String deviceId = null;

            // The device id is looked up only for a logged-in user; otherwise all three values are
            // sent as null.
            if (DvrApp.getInstance().loginUser != null) {
                userId = DvrApp.getInstance().loginUser.userId;
                token = DvrApp.getInstance().loginUser.token;
                deviceId = SystemUtils.getDeviceId2(mContext);
            }

            PhoneData phoneData = PhoneInfoUtils.getPhoneData(mContext);
            SystemImpl.getInstance().loadLocalInfo(mContext, userId, token, deviceId, phoneData, new HttpCallback() {
                @Override
                public void onSuccess(Object model) {
                    bindChannels();
                }

                @Override
                public void onFailure(Object model, Object error) {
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


    @Override
    public void onClick(View v) {

        // Tag clicks work only when exactly four channels are bound, which also keeps the get(0)
        // to get(3) calls below in range.
        if (channelTitles.size() != 4 || channelIds.size() != 4) return;

        Intent intent = new Intent(mContext, ArticleSpecifiedTypeActivity.class);
        Bundle bundle = new Bundle();

        // Icons tag1 to tag4 map to indexes 0 to 3, the order in which they were added in
        // initContent.
        switch (v.getId()) {
            case R.id.head_iv_tag1:
                bundle.putString(IntentExtras.CHANNEL_ID, channelIds.get(0));
                bundle.putString(IntentExtras.TAG_TITLE, channelTitles.get(0));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;

            case R.id.head_iv_tag2:
                bundle.putString(IntentExtras.CHANNEL_ID, channelIds.get(1));
                bundle.putString(IntentExtras.TAG_TITLE, channelTitles.get(1));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;

            case R.id.head_iv_tag3:
                bundle.putString(IntentExtras.CHANNEL_ID, channelIds.get(2));
                bundle.putString(IntentExtras.TAG_TITLE, channelTitles.get(2));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;

            case R.id.head_iv_tag4:
                bundle.putString(IntentExtras.CHANNEL_ID, channelIds.get(3));
                bundle.putString(IntentExtras.TAG_TITLE, channelTitles.get(3));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is used directly as an index into mArticles.
        String id = mArticles.get(position).getId();
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra(IntentExtras.ARTICLE_ID, id);
        intent.putExtra(IntentExtras.POSITION,position);
        // CODE_NINETY_SIX marks this list; onEventDataChange accepts only RectHolder events whose
        // bottom field equals it.
        intent.putExtra(IntentExtras.TYPE,AppConstants.CODE_NINETY_SIX);
        startActivity(intent);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDataChange(RectHolder rectHolder) {
        // RectHolder fields are reused: left is the index into mArticles, top the praise flag and
        // right the comment count. For example, left 4, top 1, right 12 sets the fifth article's
        // praise flag to 1 and its comment count to 12.
        if (rectHolder.getBottom() == AppConstants.CODE_NINETY_SIX) {

            Article article = mArticles.get(rectHolder.getLeft());
            article.setPraiseFlag(rectHolder.getTop());
            article.setCommentCount(rectHolder.getRight());
            // The whole adapter is refreshed, not just the changed item.
            mAdapter.notifyDataSetChanged();
        }
    }
}
