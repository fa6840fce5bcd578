/*
 * Lists the articles the logged-in user has favorited, one page at a time, through
 * ArticleImpl.listFavorite into articleList, which the PraiseRecAdapter also receives. loadData
 * picks the page from the request type. The success callback appends on load-more or replaces on a
 * first load, and the failure and network-error callbacks undo a load-more page step and clear
 * loadingMore. The activity registers with the default EventBus in initAdapter and unregisters in
 * onDestroy. While registered, an ArticleIntroHolder event removes the matching article. Without a
 * login user it opens LoginActivity and finishes.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.PraiseRecAdapter;
import com.dramedor.auto.api.IArticle;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.ArticleIntroHolder;
import com.dramedor.auto.model.ArticleIntro;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.ListFavoriteRsp;
import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteActivity extends UserNormalActivity {
	private List<ArticleIntro> articleList;

	@Override
	protected void initAdapter() {
		articleList = new ArrayList<>();
		adapter = new PraiseRecAdapter(mRecView, articleList);
		// initAdapter must run only once per instance, because EventBus rejects a subscriber that
		// is already registered.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the bus would keep delivering events to, and holding, a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void loadData(UserNormalActivity.RequestType type) {
		final RequestType requestType = type;
		CurrentLoginUser user = DvrApp.getInstance().loginUser;
		if (user != null) {
			String userId = user.userId;
			String userToken = user.token;
			IArticle articleApi = ArticleImpl.getInstance();
			// Load-more moves currentPage forward and requests it; for example, 1 becomes 2 and
			// page 2 is fetched. A first load always requests page 1 and leaves currentPage
			// unchanged.
			switch (requestType) {
			case PULL_LOAD:
				currentPage++;
				startPage = currentPage;
				break;
			case FIRST:
				startPage = 1;
				break;
			}
			articleApi.listFavorite(FavoriteActivity.this, userId, userToken, startPage, pageSize,
					new HttpCallback() {
						@Override
						public void onSuccess(Object data) {
							List<ArticleIntro> items = ((ListFavoriteRsp) data).getItems();
							// The two request types handle an empty page differently. On a first
							// load the list is cleared, so the screen empties when nothing is
							// favorited. On load-more the old items stay and the "no more data"
							// text is set. Both set reachedEnd and step currentPage back.
							if (items.size() == 0) {
								// 没有更多数据
								currentPage--;
								reachedEnd = true;
								if (requestType.equals(RequestType.FIRST)) {
									articleList.clear();
								} else {
									footerText.setText(getString(R.string.rem_data_nomore));
									footerView.setVisibility(View.GONE);
								}
							} else {
								switch (requestType) {
								case PULL_LOAD:
									// 加载更多时将新加载的数据加到原有数据的末尾
									articleList.addAll(items);
									break;
								case FIRST:
									// 首次加载数据
									articleList.clear();
									articleList.addAll(items);

									// A short first page means there is nothing further to load,
									// so the footer never appears.
									if (items.size() < pageSize) {
										// 数据量较少时，直接隐藏底部
										footerText.setVisibility(View.GONE);
										footerView.setVisibility(View.GONE);
									}
									break;
								}
							}
							// The negative top padding, equal to the header's measured height,
							// moves the header out of view once data has arrived.
							headerView.setPadding(0, -headerView.getMeasuredHeight(), 0, 0);
							loadingMore = false;
							adapter.notifyDataSetChanged();
							wrapperAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(Object data, Object code) {
							if (requestType.equals(RequestType.PULL_LOAD)) {
								currentPage--;
							}
							loadingMore = false;
							// The code "010101" closes this screen; other failures only clear the
							// loading flag and undo a load-more's page step. The call on code assumes it is never null.
							if (code.equals("010101")) {
								finish();
							}
						}

						@Override
						public void onNetWorkError() {
							// A network error during load-more undoes the page increment, so the
							// next load-more request asks for the same page again.
							ToastUtils.showToast(context,
									context.getResources().getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);
							if (requestType.equals(RequestType.PULL_LOAD)) {
								currentPage--;
							}
							loadingMore = false;
						}

						// Nothing runs around the request; loading state is reset only in the
						// result callbacks above.
						@Override
						public void onBefore() {

						}

						@Override
						public void onAfter() {

						}
					});
		} else {
			headerView.setVisibility(View.INVISIBLE);
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			finish();
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// 跳转至详情界面
		String articleId = articleList.get(position).getArticleId();
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra(AppConstants.IntentExtras.ARTICLE_ID, articleId);
		startActivity(intent);
	}

	@Override
	protected void initTitleBar() {
		showBackButton(true);
		setLeftButton(0, null, true, null);
		setTitleBar(getString(R.string.my_favorite).trim(), true);
		setRightButton(0, null, false, null);
	}

	@Override
	public int getTotalCount() {
		// This is null before initAdapter has built the list.
		if (articleList == null) {
			return 0;
		} else {
			return articleList.size();
		}
	}

	/**
	 * The handler runs on the main thread because it changes the list and notifies the adapters.
	 * It matches by article id rather than by object identity, so an ArticleIntro built elsewhere
	 * with the same id still removes the entry. Only the first match is removed. The break right
	 * after remove is needed because continuing a for-each loop over a list it has just changed
	 * can throw ConcurrentModificationException.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUser(ArticleIntroHolder holder) {
		ArticleIntro intro = holder.getIntro();
		for (ArticleIntro item : articleList) {
			if (intro.getArticleId().equals(item.getArticleId())) {
				articleList.remove(item);
				adapter.notifyDataSetChanged();
				wrapperAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
