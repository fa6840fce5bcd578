/*
 * Shows the user's tab: a header with the name or a login prompt, and a list of entries each
 * opening one screen. Entry views and their target activities come from the ENTRIES table, so
 * onCreateView and onClick both walk that table rather than switching on ids. The header text is
 * refreshed whenever the tab becomes visible, both on resume and when the fragment is shown again
 * after being hidden. A header tap opens the user center or the login screen, chosen by the same
 * login check used for the header text.
 */
package com.dramedor.auto.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.auto.BaseFragment;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.ui.activity.AppIntroductionActivity;
import com.dramedor.auto.ui.activity.AppMessageReceiveActivity;
import com.dramedor.auto.ui.activity.AuthenticationActivity;
import com.dramedor.auto.ui.activity.CommentReceiveActivity;
import com.dramedor.auto.ui.activity.CommonSettingActivity;
import com.dramedor.auto.ui.activity.EditBirthdayActivity;
import com.dramedor.auto.ui.activity.FavoriteActivity;
import com.dramedor.auto.ui.activity.GuideActivity;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.ui.activity.PraiseActivity;
import com.dramedor.auto.ui.activity.PraiseReceiveActivity;
import com.dramedor.auto.ui.activity.UpdateOpinionActivity;
import com.dramedor.auto.ui.activity.UserCenterActivity;
import com.dramedor.auto.ui.activity.VersionInformationActivity;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

/**
 * The "me" tab of the main screen: the user's header (own homepage when logged in, login
 * otherwise) and one entry per screen of the user's area.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /** Entry view ids and the screens they open, in layout order. */
    private static final Object[][] ENTRIES = {
            {R.id.tv_me_favorite, FavoriteActivity.class},
            {R.id.tv_me_praise, PraiseActivity.class},
            {R.id.tv_me_app_message, AppMessageReceiveActivity.class},
            {R.id.tv_me_comment_receive, CommentReceiveActivity.class},
            {R.id.tv_me_praise_receive, PraiseReceiveActivity.class},
            {R.id.tv_me_birthday, EditBirthdayActivity.class},
            {R.id.tv_me_authentication, AuthenticationActivity.class},
            {R.id.tv_me_setting, CommonSettingActivity.class},
            {R.id.tv_me_opinion, UpdateOpinionActivity.class},
            {R.id.tv_me_version, VersionInformationActivity.class},
            {R.id.tv_me_introduction, AppIntroductionActivity.class},
            {R.id.tv_me_guide, GuideActivity.class},
    };

    /**
     * Null until onCreateView runs; showUser checks it before use.
     */
    private TextView nameText;

    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_me, container, false);
        bindViews(root);
        // The tab's title bar has only the title, with neither side button shown.
        setLeftButtonVisible(false);
        setTitle(getString(R.string.start_tab_me));
        setRightButtonVisible(false);
        nameText = (TextView) root.findViewById(R.id.tv_me_name);
        root.findViewById(R.id.ll_me_user).setOnClickListener(this);
        for (Object[] entry : ENTRIES) {
            // Each id in ENTRIES must exist in fragment_me, or this call fails on a null view.
            root.findViewById((Integer) entry[0]).setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header after a return from the login or profile screens.
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown tabs are switched by hide and show, which does not resume the fragment, so the
        // header is refreshed here too.
        if (!hidden) {
            showUser();
        }
    }

    private boolean isLoggedIn() {
        DvrApp app = DvrApp.getInstance();
        // Logged in only when the state is 1 and a login user is present; either alone shows the
        // login prompt.
        return app.getLoginState() == 1 && app.loginUser != null;
    }

    private void showUser() {
        if (nameText == null) {
            return;
        }
        CurrentLoginUser user = DvrApp.getInstance().loginUser;
        if (isLoggedIn()) {
            // Falls back to the user id when the username is null or empty.
            nameText.setText(TextUtils.isEmpty(user.username) ? user.userId : user.username);
        } else {
            nameText.setText(getString(R.string.start_me_login));
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> target = null;
        if (v.getId() == R.id.ll_me_user) {
            // The header id is not in ENTRIES, so the loop below keeps this choice.
            target = isLoggedIn() ? UserCenterActivity.class : LoginActivity.class;
        }
        for (Object[] entry : ENTRIES) {
            // The Integer cast unboxes the id so it compares by value with v.getId().
            if ((Integer) entry[0] == v.getId()) {
                target = (Class<?>) entry[1];
            }
        }
        // Clicks with no matching entry, or while the fragment is detached from its activity, do
        // nothing.
        if (target != null && getActivity() != null) {
            startActivity(new Intent(getActivity(), target));
        }
    }
}
