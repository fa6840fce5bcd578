/*
 * Shows the logged-in user's fans as a paged list. loadData reads the current login user, picks a
 * page from the request type and asks UserProvide.listFocus for it. The success callback drops
 * entries with user type 1, then appends to or replaces userList, which the FocusRecAdapter built
 * in initAdapter also receives, and refreshes both adapters. The other callbacks undo a load-more
 * page step and clear loadingMore. With no login user it opens LoginActivity and finishes.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.view.View;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.FocusRecAdapter;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.UserFens;
import com.vallator.tdraccount.sdk.net.responsemodel.ListFocusRsqModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：我的粉丝界面
 */
public class FansActivity extends UserNormalActivity {
	private List<UserFens> userList;

	@Override
	protected void initAdapter() {
		// userList is handed to the adapter here, and loads only clear and add to it without
		// reassigning it, so the adapter and this class work on one list object.
		userList = new ArrayList<>();
		adapter = new FocusRecAdapter(mRecView, userList);
	}

	@Override
	public void loadData(UserNormalActivity.RequestType type) {
		// Kept in a final local so the anonymous callback can tell which kind of load started the
		// request.
		final RequestType requestType = type;
		CurrentLoginUser user = DvrApp.getInstance().loginUser;
		if (user != null) {
			String uid = user.userId;
			String token = user.token;
			UserProvide userProvide = UserProvide.getInstance();
			// Load-more advances currentPage and requests that page, while a first load asks for
			// page 1 without touching currentPage. For example, currentPage 2 plus PULL_LOAD
			// requests page 3. Any other request type leaves startPage at its previous value.
			switch (requestType) {
			case PULL_LOAD:
				currentPage++;
				startPage = currentPage;
				break;
			case FIRST:
				startPage = 1;
				break;
			}
			// requestType 1获取粉丝列表
			userProvide.listFocus(FansActivity.this, uid, token, 1, startPage, pageSize, new ResultCallback() {
				@Override
				public void onSuccess(Object data) {
					ListFocusRsqModel response = (ListFocusRsqModel) data;
					List<UserFens> items = response.getItems();
					// Walks backwards so that removing index i does not shift entries that are
					// still to be checked.
					for (int i = items.size() - 1; i >= 0; i--) {
						if (items.get(i).getUserType() == 1) {
							items.remove(i);
						}
					}
					// A page left empty by the filter counts as the end, the same as a truly empty
					// page. currentPage steps back to the last page that had data, so 3 becomes 2.
					// On a first load the old userList is left as it was.
					if (items.size() == 0) {
						currentPage--;
						reachedEnd = true;
						footerText.setText(getString(R.string.rem_data_nomore));
						footerView.setVisibility(View.GONE);
					} else {
						switch (requestType) {
						case PULL_LOAD:
							// 加载更多时将新加载的数据加到原有数据的末尾
							userList.addAll(items);
							break;
						case FIRST:
							userList.clear();
							userList.addAll(items);
							// A first page shorter than pageSize means no later page exists, so
							// the footer is hidden at once.
							if (items.size() < pageSize) {
								// 数据量较少时，直接隐藏底部
								footerText.setVisibility(View.GONE);
								footerView.setVisibility(View.GONE);
							}
							break;
						}

					}
					// A top padding of minus the measured height shifts the header above the
					// visible area.
					headerView.setPadding(0, -headerView.getMeasuredHeight(), 0, 0);
					loadingMore = false;
					adapter.notifyDataSetChanged();
					wrapperAdapter.notifyDataSetChanged();
				}

				@Override
				public void onResult(Object code, Object data) {
					// Undoes the increment made for load-more, so the next load-more asks for the
					// same page again.
					if (requestType == RequestType.PULL_LOAD) {
						currentPage--;
					}
					loadingMore = false;
					if (code != null) {
						showMessage(code.toString());
					}
				}

				@Override
				public void onComplete() {
					if (requestType == RequestType.PULL_LOAD) {
						currentPage--;
					}
					loadingMore = false;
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
	public int getTotalCount() {
		// This is null until initAdapter runs.
		if (userList == null) {
			return 0;
		} else {
			return userList.size();
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// 其他用户中心
		Intent intent = new Intent(this, OtherUserCenterActivity.class);
		// position indexes userList directly, so it must match the adapter's item order.
		intent.putExtra(AppConstants.IntentExtras.USER_ID, userList.get(position).getId());
		startActivity(intent);
	}

	@Override
	protected void initTitleBar() {
		showBackButton(true);
		setLeftButton(0, null, true, null);
		setTitleBar(getString(R.string.my_fans).trim(), true);
		setRightButton(0, null, false, null);
	}
}
