/*
 * Shows one follower or followed user in a list row and lets the user toggle following from that
 * row. bindItem fills the avatar, an optional zodiac icon, the name, the self-introduction and a
 * follow button whose image depends on the item's focus flag. onClick sends saveFocus or
 * cancelFocus through IUserProvide for the entry at the holder's adapter position. findViews must
 * run before setUpViews, because setUpViews attaches the click listener to followImage, which
 * findViews assigns. The button image and the item's focus flag change together, and only after
 * the call reports success.
 */
package com.dramedor.auto.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.ui.widget.CircleImageView;
import com.dramedor.auto.utils.ZoneUtils;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.IUserProvide;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.UserFens;

import java.util.List;

public class FansViewHolder extends BaseViewHolder {

    public CircleImageView headImage;
    public ImageView followImage;
    public ImageView zodiacImage;
    public TextView nameText;
    public TextView signalText;

    public FansViewHolder(View itemView, List lists) {
        super(itemView, lists);
    }

    @Override
    protected void setUpViews() {
        followImage.setOnClickListener(this);
    }

    @Override
    public void findViews(View view) {
        headImage = (CircleImageView) view.findViewById(R.id.foc_civ_head);
        followImage = (ImageView) view.findViewById(R.id.foc_iv_guanzhu);
        zodiacImage = (ImageView) view.findViewById(R.id.foc_iv_zono);
        nameText = (TextView) view.findViewById(R.id.foc_tv_name);
        signalText = (TextView) view.findViewById(R.id.foc_tv_signal);
    }

    @Override
    public void bindItem(int position, Object item) {
        UserFens info = (UserFens) item;
        if (info != null) {
            // The error image only covers a failed load; an empty URL clears any pending load and
            // shows the default avatar.
            if (!TextUtils.isEmpty(info.getHeadpic())) {
                Glide.with((Context) context).load(info.getHeadpic())
                        .error(R.mipmap.touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(headImage);
            } else {
                Glide.clear(headImage);
                headImage.setImageResource(R.mipmap.touxiang);
            }

            // Both branches set visibility, so a reused row never keeps a zodiac icon from an
            // earlier item.
            if(!TextUtils.isEmpty(info.getZodiacNo())) {
                zodiacImage.setVisibility(View.VISIBLE);
				zodiacImage.setImageResource(ZoneUtils.getZoneIconRes(context,info.getZodiacNo()));
            } else {
                zodiacImage.setVisibility(View.GONE);
            }
            nameText.setText(info.getNickname());
            signalText.setText(info.getSelfItd());
            // A focus flag of 1 selects quxiaoguanzhu_list and any other value selects
            // guanzhu_list; onClick reads the same flag to choose between cancelFocus and
            // saveFocus.
            if (info.getFocusFlag() == 1) {
                followImage.setImageResource(R.mipmap.quxiaoguanzhu_list);
            } else {
                followImage.setImageResource(R.mipmap.guanzhu_list);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The item is read from the list at click time rather than kept from bindItem, so it is
        // the entry at the row's current adapter position.
        final UserFens fans = (UserFens) items.get(getAdapterPosition());
        switch (view.getId()) {
            case R.id.foc_iv_guanzhu:
                String clientId = null;
                String clientSecret = null;
                IUserProvide api = UserProvide.getInstance();
                // The credentials come from the login user held by DvrApp; when that is null, both
                // stay null and are still passed to the request.
                CurrentLoginUser loginUser = DvrApp.getInstance().loginUser;
                if(loginUser != null){
                    clientId = loginUser.userId;
                    clientSecret = loginUser.token;
                }
                // Example: with flag 1 the click calls cancelFocus, and on success the flag
                // becomes 0 and the button shows guanzhu_list, so the next click on the same row
                // calls saveFocus.
                if (fans.getFocusFlag() == 1) {
                    api.cancelFocus(context, clientId, clientSecret, fans.getId(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            followImage.setImageResource(R.mipmap.guanzhu_list);
                            // Writing the flag back to the list entry keeps the next click's
                            // choice of request in step with the image just shown.
                            fans.setFocusFlag(0);
                        }

                        // onResult and onComplete do nothing, so only onSuccess changes the image
                        // or the flag.
                        @Override
                        public void onResult(Object o, Object o2) {
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    api.saveFocus(context, clientId, clientSecret, fans.getId(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            followImage.setImageResource(R.mipmap.quxiaoguanzhu_list);
                            // Mirrors the cancel branch: after success the flag is 1, so the next
                            // click calls cancelFocus.
                            fans.setFocusFlag(1);
                        }

                        @Override
                        public void onResult(Object o, Object o2) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;
        }
    }
}
