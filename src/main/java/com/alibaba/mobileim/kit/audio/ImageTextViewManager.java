/*
 * Renders chat rows for template messages in three card shapes: a vertical image-and-text card, a
 * horizontal image-and-text row, and a flow card that stacks a vertical header over a list of
 * horizontal entries. The shape is chosen by the template id of a TemplateMessage. getItemView
 * reuses a row or builds one with createItemView, which caches every child view in a ViewHolder
 * stored as the row's tag. bindItem then hides all card shapes, shows and fills the one that
 * matches, and finally binds the avatar, time, source label and send state. Each clickable part
 * carries its action strings in a keyed view tag, which the shared actionClickListener forwards to
 * ActionHelper; images load through one Volley ImageLoader.
 */
package com.alibaba.mobileim.kit.audio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.HImageTextMsg;
import com.alibaba.mobileim.gingko.model.message.template.MultiTextImageMsg;
import com.alibaba.mobileim.gingko.model.message.template.MultiTxt;
import com.alibaba.mobileim.gingko.model.message.template.SubItem;
import com.alibaba.mobileim.gingko.model.message.template.VImageTextMsg;
import com.alibaba.mobileim.gingko.plugin.action.ActionCallback;
import com.alibaba.mobileim.gingko.plugin.action.ActionHelper;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.BitmapUtils;
import com.alibaba.mobileim.utility.MediaPaths;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageTextViewManager extends BaseMessageAdapter {
    
    /**
     * Tag passed to DiagnosticLog when an imageAlign value matches none of the supported layouts.
     */
    private static final String TAG = "ImageTextViewManager";

    /**
     * Optional long-click handler. When it is null, no long-click listener and no position tag are
     * set on any card view.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Attached to both avatar views once, in createItemView, and never in bindItem, so it only
     * takes effect when given at construction.
     */
    private View.OnClickListener contentClickListener;
    /**
     * Attached once in createItemView to the sendState view; bindAvatarAndState puts the failed
     * message into that view's plain tag.
     */
    private View.OnClickListener sendStateClickListener;
    protected Set<String> actionNames;

    /**
     * Used by addHorizontalItems to inflate each flow-card entry against childItemRoot without
     * attaching it.
     */
    private LayoutInflater inflater;

    /**
     * Per-instance loader that wraps the shared static queue and the BitmapLruCache; every image
     * on every card goes through loadImage with this loader.
     */
    private ImageLoader imageLoader;
    /**
     * Static, so one Volley queue serves every instance in the process; the first constructor call
     * creates it and later instances reuse it.
     */
    private static RequestQueue queue;
    
    /**
     * Single click handler for every actionable part of every card. Which actions run depends only
     * on the list stored in the clicked view's keyed tag, so one listener serves all views.
     */
    protected View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the keyed tag that setActionTags writes; views that were never given one yield
            // null and the click does nothing.
            Object actionObj = v.getTag(AppContext.getResourceId("id", "template_item_action"));
            // An empty list still passes this check and is handed to ActionHelper, for example a
            // left image bound with no image item.
            if(actionObj != null && actionObj instanceof List){
                List<String> actions = (List<String>) actionObj;
                // The callback starts any Intent the action helper returns, using this adapter's
                // context.
                ActionHelper.sendActionsWithCallback(context, actions, new IntentActionListener());
            }
        }

    };

    /**
     * Receives ActionHelper results. Only onResult acts: it starts the returned Intent and catches
     * ActivityNotFoundException, so a click with no matching activity prints a stack trace instead
     * of crashing. onComplete and onError do nothing.
     */
    private class IntentActionListener implements ActionCallback {

        @Override
        public void onResult(int code, Intent intent) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete(Map<String, Object> arg0) {

        }

        @Override
        public void onError(int code, String message) {

        }
    }
    
    /**
     * Convenience constructor with no content or send-state click listener, so the avatars and the
     * send-state view get no click handlers.
     */
    public ImageTextViewManager(Context context, List<YWMessage> messages,
            Set<String> actionNames, android.view.View.OnLongClickListener longClickListener) {
        this(context, messages, actionNames, longClickListener, null, null);
    }

    /**
     * Stores the listeners, gets the LayoutInflater from the given context, and builds the image
     * loader on top of the shared queue and cache.
     */
    public ImageTextViewManager(Context context, List<YWMessage> messages,
            Set<String> actionNames, android.view.View.OnLongClickListener longClickListener
            ,android.view.View.OnClickListener contentClickListener,android.view.View.OnClickListener sendStateClickListener) {
        super(context, messages);
        this.actionNames = actionNames;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.longClickListener = longClickListener;
        this.contentClickListener = contentClickListener;
        this.sendStateClickListener=sendStateClickListener;
        // The null check creates the queue only once per process. It is built from
        // AppContext.getContext(), not from the context passed in here.
        if (queue == null) {
            queue = Volley.newRequestQueue(AppContext.getContext());
        }
        // Cache obtained with getInstance for the image cache directory; each instance passes it
        // to its own ImageLoader together with the shared queue.
        com.alibaba.mobileim.utility.BitmapLruCache imageCache = com.alibaba.mobileim.utility.BitmapLruCache.getInstance(context,
                MediaPaths.IMAGE_CACHE_DIR);
        imageLoader = new ImageLoader(queue, imageCache);
        // Volley's ImageLoader batches responses before delivering them; a delay of 0 hands each
        // image to its view as soon as it arrives.
        imageLoader.setBatchedResponseDelay(0);
    }

    /**
     * Inflates one row and looks up every child view once, storing them in a ViewHolder set as the
     * row's tag. getItemView reuses a row only when that tag is a ViewHolder. Card children are
     * looked up inside their own container (verticalMsg, flowMsg, horizontalMsg), so each search
     * covers only that container's subtree.
     */
    public View createItemView() {
        View rowView = View.inflate(context,
                AppContext.getResourceId("layout", "aliwx_template_image_text_item"), null);

        ViewHolder holder = new ViewHolder();
        holder.timeView = (TextView) rowView.findViewById(AppContext.getResourceId("id", "show_time"));
        holder.timeLine = (ImageView) rowView.findViewById(AppContext.getResourceId("id", "line"));
        holder.leftName = (TextView) rowView.findViewById(AppContext.getResourceId("id", "left_name"));

        holder.leftHead = (WXNetworkImageView) rowView.findViewById(AppContext.getResourceId("id",
                "left_head"));
        holder.rightHead = (WXNetworkImageView) rowView.findViewById(AppContext.getResourceId("id",
                "right_head"));
        // Click handlers for the avatars are wired here only, once per inflated row.
        if(null != contentClickListener) {
            holder.leftHead.setOnClickListener(this.contentClickListener);
            holder.rightHead.setOnClickListener(this.contentClickListener);
        }
        holder.contentLayout = rowView.findViewById(AppContext.getResourceId("id",
                "content_layout"));
        holder.verticalShareFirstLayout = (RelativeLayout) rowView.findViewById(AppContext.getResourceId("id",
                "vertical_share_first_layout"));
        holder.verticalMsg = rowView.findViewById(AppContext.getResourceId("id",
                "vertical_msg"));
        // From here on, lookups search within verticalMsg only.
        holder.shareTitle = (TextView) holder.verticalMsg.findViewById(AppContext.getResourceId("id", "share_title"));
        holder.shareImg = (WXNetworkImageView) holder.verticalMsg.findViewById(AppContext.getResourceId("id", "share_img"));
        holder.shareImgDescription = (TextView) holder.verticalMsg.findViewById(AppContext.getResourceId("id", "share_img_description"));
        holder.shareText = (TextView) holder.verticalMsg.findViewById(AppContext.getResourceId("id", "share_text"));
        holder.button1 = (Button) holder.verticalMsg.findViewById(AppContext.getResourceId("id", "button1"));
        holder.button2 = (Button) holder.verticalMsg.findViewById(AppContext.getResourceId("id", "button2"));
        holder.button3 = (Button) holder.verticalMsg.findViewById(AppContext.getResourceId("id", "button3"));
        holder.button4 = (Button) holder.verticalMsg.findViewById(AppContext.getResourceId("id", "button4"));
        holder.btnLayout = holder.verticalMsg.findViewById(AppContext.getResourceId("id", "btn_layout"));

        // The flow card's header, text, buttons and child list all come from inside flowMsg.
        holder.flowMsg = rowView.findViewById(AppContext.getResourceId("id",
                "flow_msg"));
        holder.flowShareFirstLayout = (RelativeLayout) holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "flow_share_first_layout"));
        holder.flowShareTitle = (TextView) holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "flow_share_title"));
        holder.flowShareDescription = (TextView) holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "flow_share_description"));
        holder.flowShareImg = (WXNetworkImageView) holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "flow_share_img"));
        holder.flowVerticalText = (TextView) holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "flow_vertical_text"));
        holder.flowBtnLayout = holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "flow_btn_layout"));
        holder.flowButton1 = (Button) holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "flow_button1"));
        holder.flowButton2 = (Button) holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "flow_button2"));
        holder.flowButton3 = (Button) holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "flow_button3"));
        holder.flowButton4 = (Button) holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "flow_button4"));
        holder.childItemRoot = (LinearLayout) holder.flowMsg.findViewById(AppContext.getResourceId("id",
                "child_item_root"));

        // Tip view for unsupported types; bindItem only ever hides it.
        holder.unknownTypeTip = (TextView) rowView.findViewById(AppContext.getResourceId("id", "unknow_type_tip"));

        holder.bubbleLayout = rowView.findViewById(AppContext.getResourceId("id",
                "bubble_layout"));
        holder.sendState = rowView.findViewById(AppContext.getResourceId("id",
                "send_state"));
        holder.sendStateProgress = rowView.findViewById(AppContext.getResourceId("id",
                "send_state_progress"));
        // Click handler for the send-state view, set once per inflated row.
        if(null != sendStateClickListener ){
            holder.sendState.setOnClickListener(sendStateClickListener);
        }
        // The horizontal card's images and texts are looked up inside horizontalMsg.
        holder.horizontalMsg = rowView.findViewById(AppContext.getResourceId("id",
                "horizontal_msg"));
        holder.shareLeftImg = (WXNetworkImageView) holder.horizontalMsg.findViewById(AppContext.getResourceId("id",
                "share_left_img"));
        holder.shareRightImg = (WXNetworkImageView) holder.horizontalMsg.findViewById(AppContext.getResourceId("id",
                "share_right_img"));
        holder.titleText = (TextView) holder.horizontalMsg.findViewById(AppContext.getResourceId("id",
                "title_text"));
        holder.descriptionText = (TextView) holder.horizontalMsg.findViewById(AppContext.getResourceId("id",
                "description_text"));
        //标签item
        holder.leftFrom=(TextView)rowView.findViewById(AppContext.getResourceId("id", "left_from"));
        //设置标签
        rowView.setTag(holder);

        // The returned row carries its ViewHolder as its plain tag, which bindItem reads back.
        return rowView;
    }

    /**
     * Fills a row for the message at position: hides every card shape, picks one by template id,
     * binds it, then binds avatar, time, source label and send state. Always returns true, even
     * when nothing was bound.
     */
    public boolean bindItem(View rowView, int position, AvatarLoader avatarLoader) {
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Hides every card container and the time row first, so a recycled row that last showed
        // another card type or a time header shows none of it. bindMessageTime later decides
        // whether the time is shown again.
        holder.verticalMsg.setVisibility(View.GONE);
        holder.horizontalMsg.setVisibility(View.GONE);
        holder.flowMsg.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.GONE);
        holder.timeLine.setVisibility(View.GONE);
        // If messages is null or position is past the end, the row is left with every card hidden
        // and nothing else changed.
        if (messages != null && position < messages.size() && holder != null) {
            YWMessage msg = messages.get(position);
            BaseTemplateMsg templateMsg = null;
            // isSide and tmpid keep their defaults for messages that are not TemplateMessage;
            // tmpid 0 matches no branch below, so such a row shows no card.
            boolean isSide = false;
            int tmpid = 0;
            if (msg instanceof TemplateMessage) {
                TemplateMessage tmpMsg = (TemplateMessage) msg;
                templateMsg = tmpMsg.getTemplateMsg();
                tmpid = tmpMsg.getTmpid();
                String layout = tmpMsg.getLayout();
                // Layout matching is case-insensitive, so "side" and "SIDE" both choose the side
                // layout with avatars and narrower images.
                if(!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")){
                    isSide = true;
                }        
            }

            // The content area is shown and the unsupported-type tip hidden whatever the template
            // id, even when no branch below matches.
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.unknownTypeTip.setVisibility(View.GONE);
            holder.horizontalMsg.setVisibility(View.GONE);
            holder.verticalMsg.setVisibility(View.GONE);
            holder.flowMsg.setVisibility(View.GONE);

            //竖向视图模板
            if (tmpid == 20011) {
                // Template id 20011 is bound as VImageTextMsg. If the payload is another class,
                // only the bubble background changes and the row shows no card.
                holder.bubbleLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_weitao_msg_bg"));
                if (templateMsg instanceof VImageTextMsg) {
                    VImageTextMsg vImageTextMsg = (VImageTextMsg) templateMsg;
                    holder.verticalMsg.setVisibility(View.VISIBLE);
                    // A click on the card container runs the card-level actions; the title, text
                    // and image below override this with their own merged lists.
                    holder.verticalMsg.setOnClickListener(actionClickListener);
                    if(null != longClickListener) {
                        holder.verticalMsg.setOnLongClickListener(longClickListener);
                        // The row position goes in the plain tag; action lists use a keyed tag, so
                        // the two do not overwrite each other.
                        holder.verticalMsg.setTag(Integer.valueOf(position));
                    }
                    // The container gets only the card's own actions.
                    List<String> vImgActionList = collectActions(vImageTextMsg.getAction());
                    setActionTags(holder.verticalMsg, vImgActionList);
                    
                    //设置标题
                    SubItem imgTitle = vImageTextMsg.getTitle();
                    // The title is shown only when it exists and has a non-empty label; otherwise
                    // it is hidden and keeps whatever listeners and tags it had before.
                    if (null != imgTitle && !TextUtils.isEmpty(imgTitle.getLabel())) {
                        holder.shareTitle.setVisibility(View.VISIBLE);
                        holder.shareTitle.setText(imgTitle.getLabel());
                        holder.shareTitle.setOnClickListener(actionClickListener);
                        // The item's actions come first, then the card's. For example, title ["a"]
                        // and card ["b","c"] give ["a","b","c"], and a click runs all three in
                        // that order.
                        List<String> titleActionList = collectActions(imgTitle.getAction(), vImageTextMsg.getAction());
                        setActionTags(holder.shareTitle, titleActionList);
                        
                        // Template styling is applied after the text is set.
                        applyItemStyle(imgTitle, holder.shareTitle);
                        
                        if(null != longClickListener) {
                            holder.shareTitle.setOnLongClickListener(longClickListener);
                            holder.shareTitle.setTag(Integer.valueOf(position));
                        }
                    } else {
                        holder.shareTitle.setVisibility(View.GONE);
                    }
                    
                    //设置正文
                    SubItem description = vImageTextMsg.getDescription();
                    // The body text follows the same rule as the title: shown only with a
                    // non-empty label, with its own actions placed before the card's.
                    if (null != description && !TextUtils.isEmpty(description.getLabel())) {
                        holder.shareText.setVisibility(View.VISIBLE);
                        holder.shareText.setText(description.getLabel());
                        holder.shareText.setOnClickListener(actionClickListener);
                        List<String> desActionList = collectActions(description.getAction(), vImageTextMsg.getAction());
                        setActionTags(holder.shareText, desActionList);
                        
                        applyItemStyle(description, holder.shareText);
                        if(null != longClickListener) {
                            holder.shareText.setOnLongClickListener(longClickListener);
                            holder.shareText.setTag(Integer.valueOf(position));
                        }
                    } else {
                        holder.shareText.setVisibility(View.GONE);
                    }
                    
                    //设置竖向视图图片说明文本
                    SubItem imgDes = vImageTextMsg.getImageDescription();
                    // The image caption is shown only when its label is non-empty. It gets no
                    // click listener or action tag here, so a tap on it does nothing.
                    if (null != imgDes && !TextUtils.isEmpty(imgDes.getLabel())) {
                        String description2 = imgDes.getLabel();
                        holder.shareImgDescription.setText(description2);
                        holder.shareImgDescription.setVisibility(View.VISIBLE);
                        // Caption size in dp through dip2px: 235 wide in the side layout, 320
                        // otherwise, 45 high in both.
                        if (isSide) {
                            ViewGroup.LayoutParams lp = holder.shareImgDescription.getLayoutParams();
                            lp.height = dip2px(context, 45);
                            lp.width = dip2px(context, 235);
                            holder.shareImgDescription.setLayoutParams(lp);
                        } else {
                            ViewGroup.LayoutParams lp = holder.shareImgDescription.getLayoutParams();
                            lp.height = dip2px(context, 45);
                            lp.width = dip2px(context, 320);
                            holder.shareImgDescription.setLayoutParams(lp);
                        }
                    } else {
                        holder.shareImgDescription.setVisibility(View.GONE);
                    }
                    
                    //设置竖向视图图片
                    SubItem imgItem = vImageTextMsg.getImage();
                    // An empty image URL hides the image and skips loading, resizing and
                    // listeners.
                    if (TextUtils.isEmpty(imgItem.getUrl())) {                    
                        holder.shareImg.setVisibility(View.GONE);
                    } else {
                        holder.shareImg.setVisibility(View.VISIBLE);
                        // Image size in dp: 235x139 in the side layout and 320x190 otherwise.
                        if (isSide) {
                            ViewGroup.LayoutParams lp = holder.shareImg.getLayoutParams();
                            lp.height = dip2px(context, 139);
                            lp.width = dip2px(context, 235);
                            holder.shareImg.setLayoutParams(lp);
                        } else {
                            ViewGroup.LayoutParams lp = holder.shareImg.getLayoutParams();
                            lp.height = dip2px(context, 190);
                            lp.width = dip2px(context, 320);
                            holder.shareImg.setLayoutParams(lp);
                        }
                        // Loading starts before the listeners are set. The image's merged actions
                        // are image first, then card.
                        loadImage(holder.shareImg, imgItem.getUrl());
                        holder.shareImg.setOnClickListener(actionClickListener);
                        List<String> imgActionList = collectActions(imgItem.getAction(), vImageTextMsg.getAction());
                        setActionTags(holder.shareImg, imgActionList);
                        
                        if(null != longClickListener) {
                            holder.shareImg.setOnLongClickListener(longClickListener);
                            holder.shareImg.setTag(Integer.valueOf(position));
                        }
                    }
                    
                    //设置按钮
                    SubItem[] buttons = vImageTextMsg.getButtons();
                    // The button row is shown only for 1 to 4 buttons; none, null or more than
                    // four hide the whole row. All four buttons are hidden first, so a recycled
                    // row that once had four shows only as many as this message has. For example,
                    // two buttons make button1 and button2 visible while button3 and button4 stay
                    // gone.
                    if (null != buttons && buttons.length > 0 && buttons.length <= 4 ) {
                        holder.btnLayout.setVisibility(View.VISIBLE);
                        holder.button1.setVisibility(View.GONE);
                        holder.button2.setVisibility(View.GONE);
                        holder.button3.setVisibility(View.GONE);
                        holder.button4.setVisibility(View.GONE);
                        for (int i=0; i<buttons.length; i++) {
                            if (i == 0) {
                                SubItem button = buttons[i];
                                holder.button1.setVisibility(View.VISIBLE);
                                holder.button1.setText(button.getLabel());
                                holder.button1.setOnClickListener(actionClickListener);
                                // Buttons use only their own actions and never add the card-level
                                // list.
                                List<String> mBtnActionList = collectActions(button.getAction());
                                setActionTags(holder.button1, mBtnActionList);
                                
                                // The template's type text chooses the background; for example " 2
                                // " trims and parses to 2, which gives the blue background.
                                int type = buttonType(button.getType());
                                setButtonStyle(holder.button1, type);
                            } else if (i == 1) {
                                SubItem button = buttons[i];
                                holder.button2.setVisibility(View.VISIBLE);
                                holder.button2.setText(button.getLabel());
                                holder.button2.setOnClickListener(actionClickListener);
                                List<String> nBtnActionList = collectActions(button.getAction());
                                setActionTags(holder.button2, nBtnActionList);
                                
                                int type = buttonType(button.getType());
                                setButtonStyle(holder.button2, type);
                            } else if (i == 2) {
                                SubItem button = buttons[i];
                                holder.button3.setVisibility(View.VISIBLE);
                                holder.button3.setText(button.getLabel());
                                holder.button3.setOnClickListener(actionClickListener);
                                List<String> oBtnActionList = collectActions(button.getAction());
                                setActionTags(holder.button3, oBtnActionList);
                                
                                int type = buttonType(button.getType());
                                setButtonStyle(holder.button3, type);
                            } else if (i == 3) {
                                SubItem button = buttons[i];
                                holder.button4.setVisibility(View.VISIBLE);
                                holder.button4.setText(button.getLabel());
                                holder.button4.setOnClickListener(actionClickListener);
                                List<String> pBtnActionList = collectActions(button.getAction());
                                setActionTags(holder.button4, pBtnActionList);
                                
                                int type = buttonType(button.getType());
                                setButtonStyle(holder.button4, type);
                            }
                        }
                    } else {
                        holder.btnLayout.setVisibility(View.GONE);
                    }
                    
                    // imageAlign sets the top-to-bottom order by replacing each block's
                    // RelativeLayout params with BELOW chains and a 10dp top margin. "top" gives
                    // image block, title, text, buttons. "center" or empty gives title, image
                    // block, text, buttons. "down" gives title, text, image block, buttons.
                    // Matching ignores case. Any other value only logs a warning and leaves the
                    // params from the XML or from this row's previous binding.
                    String imageAlign = vImageTextMsg.getImageAlign();
                    if(!TextUtils.isEmpty(imageAlign) && imageAlign.equalsIgnoreCase("top")){
                        // New params replace the inflated ones, so any rule or margin from the XML
                        // that is not set again here is lost.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.topMargin=dip2px(context, 10);
                        holder.verticalShareFirstLayout.setLayoutParams(params);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // BELOW needs the runtime id from getResourceId, because ids are resolved
                        // through AppContext rather than a generated R class.
                        params2.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "vertical_share_first_layout"));
                        params2.topMargin=dip2px(context, 10);
                        holder.shareTitle.setLayoutParams(params2);
                        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params3.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "share_title"));
                        params3.topMargin=dip2px(context, 10);
                        holder.shareText.setLayoutParams(params3);
                        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params4.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "share_text"));
                        params4.topMargin=dip2px(context, 10);
                        holder.btnLayout.setLayoutParams(params4);
                    }else if((!TextUtils.isEmpty(imageAlign) && imageAlign.equalsIgnoreCase("center")) || TextUtils.isEmpty(imageAlign)){
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.topMargin=dip2px(context, 10);
                        holder.shareTitle.setLayoutParams(params);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params2.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "share_title"));
                        params2.topMargin=dip2px(context, 10);
                        holder.verticalShareFirstLayout.setLayoutParams(params2);
                        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params3.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "vertical_share_first_layout"));
                        params3.topMargin=dip2px(context, 10);
                        holder.shareText.setLayoutParams(params3);
                        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params4.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "share_text"));
                        params4.topMargin=dip2px(context, 10);
                        holder.btnLayout.setLayoutParams(params4);
                    }else if(!TextUtils.isEmpty(imageAlign) && imageAlign.equalsIgnoreCase("down")){
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.topMargin=dip2px(context, 10);
                        holder.shareTitle.setLayoutParams(params);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params2.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "share_title"));
                        params2.topMargin=dip2px(context, 10);
                        holder.shareText.setLayoutParams(params2);
                        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params3.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "share_text"));
                        params3.topMargin=dip2px(context, 10);
                        holder.verticalShareFirstLayout.setLayoutParams(params3);
                        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params4.topMargin=dip2px(context, 10);
                        params4.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "vertical_share_first_layout"));
                        holder.btnLayout.setLayoutParams(params4);
                    }else{
                        DiagnosticLog.warn(TAG, "Unspported imageAlign type");
                    }    
                }
                
            //横向视图模板
            } else if(tmpid == 20010){
                // Template id 20010 is bound as HImageTextMsg in the horizontal container. A
                // payload of another class leaves the row with no card.
                holder.bubbleLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_weitao_msg_bg"));
                if(templateMsg instanceof HImageTextMsg) {
                    HImageTextMsg hImageTextMsg = (HImageTextMsg) templateMsg;
                    holder.horizontalMsg.setVisibility(View.VISIBLE);
                    holder.horizontalMsg.setOnClickListener(actionClickListener);
                    if(null != longClickListener) {
                        holder.horizontalMsg.setOnLongClickListener(longClickListener);
                        holder.horizontalMsg.setTag(Integer.valueOf(position));
                    }
                    // The container gets the card's own actions; the texts and image below get
                    // merged lists.
                    List<String> hImgActionList = collectActions(hImageTextMsg.getAction());
                    setActionTags(holder.horizontalMsg, hImgActionList);
                    MultiTxt multiTxt = hImageTextMsg.getMultitxt();
                    // With no multiTxt, both texts are cleared but their visibility and listeners
                    // stay as the last binding left them.
                    if(null != multiTxt) {
                        SubItem titleItem = multiTxt.getTitle();
                        SubItem desItem = multiTxt.getDescription();
                        if(null != titleItem) {
                            holder.titleText.setVisibility(View.VISIBLE);
                            holder.titleText.setText(titleItem.getLabel());
                            holder.titleText.setOnClickListener(actionClickListener);
                            // Three levels merge in order: title item, then the multiTxt block,
                            // then the card, each skipping null arrays and empty strings.
                            List<String> titleActionList = collectActions(titleItem.getAction(),multiTxt.getAction(),hImageTextMsg.getAction());
                            setActionTags(holder.titleText, titleActionList);
                            applyItemStyle(titleItem, holder.titleText);
                            if(null != longClickListener) {
                                holder.titleText.setOnLongClickListener(longClickListener);
                                holder.titleText.setTag(Integer.valueOf(position));
                            }
                            // These settings are applied after applyItemStyle, so they win over
                            // the template for weight, line count, color and size. With no
                            // description, the title serves as body text: regular weight, up to 3
                            // lines, #666666, 13sp, full height. With a description, it is a bold
                            // single line, black, 15sp, with wrapped height.
                            TextPaint pt = holder.titleText.getPaint(); // 获得画笔
                            if(null == desItem) {
                                pt.setFakeBoldText(false);
                                holder.titleText.setMaxLines(3);
                                holder.titleText.setTextColor(Color.parseColor("#666666"));
                                // setTextSize with one argument uses scaled pixels (sp).
                                holder.titleText.setTextSize(13);
                                holder.titleText.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
                            } else {
                                pt.setFakeBoldText(true); // 设置粗体
                                holder.titleText.setMaxLines(1);
                                holder.titleText.setTextColor(Color.BLACK);
                                holder.titleText.setTextSize(15);
                                holder.titleText.getLayoutParams().height= ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                        } else {
                            holder.titleText.setVisibility(View.GONE);
                            // Clearing the text as well as hiding it keeps old text from showing
                            // if the view is made visible again.
                            holder.titleText.setText("");
                        }
                        if(null != desItem) {
                            holder.descriptionText.setVisibility(View.VISIBLE);
                            holder.descriptionText.setText(desItem.getLabel());
                            holder.descriptionText.setOnClickListener(actionClickListener);
                            // The description merges its own, the multiTxt and the card actions in
                            // that order, like the title.
                            List<String> desActionList = collectActions(desItem.getAction(),multiTxt.getAction(),hImageTextMsg.getAction());
                            setActionTags(holder.descriptionText, desActionList);
                            applyItemStyle(desItem, holder.descriptionText);
                            if(null != longClickListener) {
                                holder.descriptionText.setOnLongClickListener(longClickListener);
                                holder.descriptionText.setTag(Integer.valueOf(position));
                            }
                        } else {
                            holder.descriptionText.setText("");
                            holder.descriptionText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.titleText.setText("");
                        holder.descriptionText.setText("");
                    }
                    // The image side is an exact, case-sensitive match on "right", unlike the
                    // case-insensitive checks on the vertical card. Any other value, null
                    // included, puts the image on the left.
                    String imageAlign = hImageTextMsg.getImageAlign();
                    SubItem image = hImageTextMsg.getImage();
                    // The URL stays null when there is no image item, and loadImage is still
                    // called with it.
                    String imgaeUrl = null;
                    if(null != image) {
                        imgaeUrl = image.getUrl();
                    }
                    if(!TextUtils.isEmpty(imageAlign) && "right".equals(imageAlign)) {
                        holder.shareLeftImg.setVisibility(View.GONE);
                        holder.shareRightImg.setVisibility(View.VISIBLE);
                        holder.shareRightImg.setOnClickListener(actionClickListener);
                        loadImage(holder.shareRightImg, imgaeUrl);
                        // The right image gets an action tag only when an image item exists;
                        // otherwise it keeps whatever tag it had before.
                        if(null != image) {
                            List<String> imgActionList = collectActions(image.getAction(),hImageTextMsg.getAction());
                            setActionTags(holder.shareRightImg, imgActionList);
                        }
                        if(null != longClickListener) {
                            holder.shareRightImg.setOnLongClickListener(longClickListener);
                            holder.shareRightImg.setTag(Integer.valueOf(position));
                        }
                    } else {
                        holder.shareLeftImg.setVisibility(View.VISIBLE);
                        holder.shareRightImg.setVisibility(View.GONE);
                        holder.shareLeftImg.setOnClickListener(actionClickListener); 
                        loadImage(holder.shareLeftImg, imgaeUrl);
                        // The left image always gets a tag: an empty list when there is no image
                        // item, so a tap passes no actions.
                        List<String> imgActionList = new ArrayList<String>();
                        if(null != image) {
                            imgActionList = collectActions(image.getAction(),hImageTextMsg.getAction());
                        }
                        setActionTags(holder.shareLeftImg, imgActionList);
                        if(null != longClickListener) {
                            holder.shareLeftImg.setOnLongClickListener(longClickListener);
                            holder.shareLeftImg.setTag(Integer.valueOf(position));
                        }
                    }
                }          
            //flow卡片模板
            } else if(tmpid == 20012){
                // Template id 20012 is bound as MultiTextImageMsg, a vertical header followed by a
                // list of horizontal entries; bindMultiTextImage does all of that binding.
                holder.bubbleLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_weitao_msg_bg"));
                if(templateMsg instanceof MultiTextImageMsg){
                    MultiTextImageMsg multiTxtImgMsg = (MultiTextImageMsg)templateMsg;
                    bindMultiTextImage(holder, multiTxtImgMsg, position, msg);
                    // A long-click tag is set on the flow container as well as on the parts that
                    // bindMultiTextImage tags.
                    if(null != longClickListener) {
                        holder.flowMsg.setOnLongClickListener(longClickListener);
                        holder.flowMsg.setTag(Integer.valueOf(position));
                    }
                }
            }         
            
            // Avatar, time, source label and send state are bound only for template messages and
            // only when an AvatarLoader is given; otherwise they keep their previous state.
            if(msg instanceof TemplateMessage && avatarLoader != null) {
                TemplateMessage tmpMsg = (TemplateMessage) msg;
                // The current user id is compared with the message author to decide whether the
                // row sits on the right (own message) or on the left.
                String yourid = AccountManager.getInstance().getCurrentUserId();
                bindAvatarAndState(avatarLoader, holder, tmpMsg, yourid);
                bindMessageTime(position, holder.timeView, holder.timeLine);
                // The "from" label is shown when non-empty and hidden otherwise. It is left
                // untouched when templateMsg is null.
                if (templateMsg != null) {
                    String aThroghTitle = templateMsg.getFrom();
                    if (!TextUtils.isEmpty(aThroghTitle)) {
                        holder.leftFrom.setText(aThroghTitle);
                        holder.leftFrom.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftFrom.setVisibility(View.GONE);
                    }
                }

                // bindAvatarAndState has already hidden both send-state views, so these branches
                // only need to reveal one: the state view for init and the progress view for
                // sending.
                if (msg.getHasSend() == YWMessageType.SendState.init) {
                    holder.sendState.setVisibility(View.VISIBLE);
                } else if (msg.getHasSend() == YWMessageType.SendState.sending) {
                    holder.sendStateProgress.setVisibility(View.VISIBLE);
                }else {
                    holder.sendState.setVisibility(View.GONE);
                    holder.sendStateProgress.setVisibility(View.GONE);
                }
            }
        }

        // Callers get true whether or not a card was bound.
        return true;

    }

    /**
     * Binds the flow card's header from a VImageTextMsg into the flow_ views, following the
     * vertical card's rules. index is the row position, used as the long-click tag.
     */
    private void bindFlowShare(ViewHolder holder, VImageTextMsg flowShareMsg, boolean isSide, int index) {
        // The header block is made visible before its parts are bound.
        holder.flowShareFirstLayout.setVisibility(View.VISIBLE);
        SubItem title = flowShareMsg.getTitle();
        if (null != title && !TextUtils.isEmpty(title.getLabel())) {
            holder.flowShareTitle.setVisibility(View.VISIBLE);
            holder.flowShareTitle.setText(title.getLabel());
            holder.flowShareTitle.setOnClickListener(actionClickListener);
            List<String> titleActionList = collectActions(title.getAction(), flowShareMsg.getAction());
            setActionTags(holder.flowShareTitle,titleActionList);
            applyItemStyle(title, holder.flowShareTitle);
            if(null != longClickListener) {
                holder.flowShareTitle.setOnLongClickListener(longClickListener);
                holder.flowShareTitle.setTag(Integer.valueOf(index));
            }
        } else {
            holder.flowShareTitle.setVisibility(View.GONE);
        }
        
        // The header block's own tag holds only the message-level actions.
        List<String> firstActionList = collectActions(flowShareMsg.getAction());
        setActionTags(holder.flowShareFirstLayout, firstActionList);

        SubItem imgDes = flowShareMsg.getImageDescription();
        // The image caption is shown only for a non-empty label and is sized like the vertical
        // card's caption: 235 or 320 dp wide, 45 dp high.
        if (null != imgDes && !TextUtils.isEmpty(imgDes.getLabel())) {
            if (isSide) {
                ViewGroup.LayoutParams lp = holder.flowShareDescription.getLayoutParams();
                lp.height = dip2px(context, 45);
                lp.width = dip2px(context, 235);
                holder.flowShareDescription.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = holder.flowShareDescription.getLayoutParams();
                lp.height = dip2px(context, 45);
                lp.width = dip2px(context, 320);
                holder.flowShareDescription.setLayoutParams(lp);
            }
            // White is set before applyItemStyle, so it holds unless the template style changes
            // the color.
            holder.flowShareDescription.setTextColor(Color.WHITE);
            holder.flowShareDescription.setVisibility(View.VISIBLE);
            holder.flowShareDescription.setText(imgDes.getLabel());
            holder.flowShareDescription.setOnClickListener(actionClickListener);
            applyItemStyle(imgDes, holder.flowShareDescription);
            if(null != longClickListener) {
                holder.flowShareDescription.setOnLongClickListener(longClickListener);
                holder.flowShareDescription.setTag(Integer.valueOf(index));
            }
            // Unlike the vertical card's caption, this caption has a click listener and merged
            // actions: its own first, then the header's.
            List<String> imgdesActionList = collectActions(imgDes.getAction(), flowShareMsg.getAction());
            setActionTags(holder.flowShareDescription, imgdesActionList);
        } else {
            holder.flowShareDescription.setVisibility(View.GONE);
        }

        // The body text is shown only with a non-empty label and takes its own actions first, then
        // the header's.
        SubItem description = flowShareMsg.getDescription();
        if (null != description && !TextUtils.isEmpty(description.getLabel())) {
            holder.flowVerticalText.setVisibility(View.VISIBLE);
            holder.flowVerticalText.setText(description.getLabel());
            holder.flowVerticalText.setOnClickListener(actionClickListener);
            List<String> desActionList = collectActions(description.getAction(), flowShareMsg.getAction());
            setActionTags(holder.flowVerticalText, desActionList);
            applyItemStyle(description, holder.flowVerticalText);
            if(null != longClickListener) {
                holder.flowVerticalText.setOnLongClickListener(longClickListener);
                holder.flowVerticalText.setTag(Integer.valueOf(index));
            }
        } else {
            holder.flowVerticalText.setVisibility(View.GONE);
        }

        // An empty URL hides the header image. Otherwise it gets the same dp sizes as the vertical
        // card's image: 235x139 in the side layout, 320x190 otherwise.
        SubItem imgItem = flowShareMsg.getImage();
        if (TextUtils.isEmpty(imgItem.getUrl())) {
            holder.flowShareImg.setVisibility(View.GONE);
        } else {
            holder.flowShareImg.setVisibility(View.VISIBLE);       
            if (isSide) {
                ViewGroup.LayoutParams lp = holder.flowShareImg.getLayoutParams();
                lp.height = dip2px(context, 139);
                lp.width = dip2px(context, 235);
                holder.flowShareImg.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = holder.flowShareImg.getLayoutParams();
                lp.height = dip2px(context, 190);
                lp.width = dip2px(context, 320);
                holder.flowShareImg.setLayoutParams(lp);
            }
            loadImage(holder.flowShareImg, imgItem.getUrl());
            holder.flowShareImg.setOnClickListener(actionClickListener);
            List<String> imgActionList = collectActions(imgItem.getAction(),flowShareMsg.getAction());
            setActionTags(holder.flowShareImg, imgActionList);
            if(null != longClickListener) {
                holder.flowShareImg.setOnLongClickListener(longClickListener);
                holder.flowShareImg.setTag(Integer.valueOf(index));
            }
        }

        // Orders the header blocks and anchors the child list under them. "top" gives image block,
        // title, text, children. "center" or empty gives title, image block, text, children.
        // "down" gives title, text, image block, children. Blocks get 10dp margins, except the
        // child list, and the image block in "down" mode gets a top margin only. Other values only
        // log a warning.
        String imageAlign = flowShareMsg.getImageAlign();
        if(!TextUtils.isEmpty(imageAlign) && imageAlign.equalsIgnoreCase("top")){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin=dip2px(context, 10);
            params.rightMargin=dip2px(context, 10);
            params.leftMargin=dip2px(context, 10);
            holder.flowShareFirstLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "flow_share_first_layout"));
            params2.topMargin=dip2px(context, 10);
            params2.rightMargin=dip2px(context, 10);
            params2.leftMargin=dip2px(context, 10);
            holder.flowShareTitle.setLayoutParams(params2);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "flow_share_title"));
            params3.leftMargin=dip2px(context, 10);
            params3.rightMargin=dip2px(context, 10);
            params3.topMargin=dip2px(context, 10);
            holder.flowVerticalText.setLayoutParams(params3);
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "flow_vertical_text"));
            // The child list gets no margins in any arrangement.
            holder.childItemRoot.setLayoutParams(params4);
            
        }else if((!TextUtils.isEmpty(imageAlign) && imageAlign.equalsIgnoreCase("center")) || TextUtils.isEmpty(imageAlign)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin=dip2px(context, 10);
            params.leftMargin=dip2px(context, 10);
            params.rightMargin=dip2px(context, 10);
            holder.flowShareTitle.setLayoutParams(params);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "flow_share_title"));
            params2.topMargin=dip2px(context, 10);
            params2.leftMargin=dip2px(context, 10);
            params2.rightMargin=dip2px(context, 10);
            holder.flowShareFirstLayout.setLayoutParams(params2);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "flow_share_first_layout"));
            params3.leftMargin=dip2px(context, 10);
            params3.rightMargin=dip2px(context, 10);
            params3.topMargin=dip2px(context, 10);
            holder.flowVerticalText.setLayoutParams(params3);
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "flow_vertical_text"));
            holder.childItemRoot.setLayoutParams(params4);
            
        }else if(!TextUtils.isEmpty(imageAlign) && imageAlign.equalsIgnoreCase("down")){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin=dip2px(context, 10);
            params.leftMargin=dip2px(context, 10);
            params.rightMargin=dip2px(context, 10);
            holder.flowShareTitle.setLayoutParams(params);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "flow_share_title"));
            params2.leftMargin=dip2px(context, 10);
            params2.rightMargin=dip2px(context, 10);
            params2.topMargin=dip2px(context, 10);
            holder.flowVerticalText.setLayoutParams(params2);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "flow_vertical_text"));
            params3.topMargin=dip2px(context, 10);
            holder.flowShareFirstLayout.setLayoutParams(params3);
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "flow_share_first_layout"));
            holder.childItemRoot.setLayoutParams(params4);
            
        }else{
            DiagnosticLog.warn(TAG, "Unspported imageAlign type");
        }

        // One to four buttons show the button row; the four buttons are reset to hidden first, as
        // on the vertical card.
        SubItem[] buttons = flowShareMsg.getButtons();
        if (null != buttons && buttons.length > 0 && buttons.length <= 4) {
            holder.flowBtnLayout.setVisibility(View.VISIBLE);
            holder.flowButton1.setVisibility(View.GONE);
            holder.flowButton2.setVisibility(View.GONE);
            holder.flowButton3.setVisibility(View.GONE);
            holder.flowButton4.setVisibility(View.GONE);
            // This runs after the imageAlign block and moves the child list below the button row,
            // replacing the placement chosen there. With no buttons, or more than four, the child
            // list stays where imageAlign put it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW,AppContext.getResourceId("id", "flow_btn_layout"));
            holder.childItemRoot.setLayoutParams(params);
            for (int i=0; i<buttons.length; i++) {
                if (i == 0) {
                    SubItem button = buttons[i];
                    holder.flowButton1.setVisibility(View.VISIBLE);
                    holder.flowButton1.setText(button.getLabel());
                    holder.flowButton1.setOnClickListener(actionClickListener);
                    // Each button takes only its own actions and its style from buttonType.
                    List<String> mBtnActionList = collectActions(button.getAction());
                    setActionTags(holder.flowButton1, mBtnActionList);     
                    
                    int type = buttonType(button.getType());
                    setButtonStyle(holder.flowButton1, type);
                } else if (i == 1) {
                    SubItem button = buttons[i];
                    holder.flowButton2.setVisibility(View.VISIBLE);
                    holder.flowButton2.setText(button.getLabel());
                    holder.flowButton2.setOnClickListener(actionClickListener);
                    List<String> nBtnActionList = collectActions(button.getAction());
                    setActionTags(holder.flowButton2, nBtnActionList);
                    
                    int type = buttonType(button.getType());
                    setButtonStyle(holder.flowButton2, type);
                } else if (i == 2) {
                    SubItem button = buttons[i];
                    holder.flowButton3.setVisibility(View.VISIBLE);
                    holder.flowButton3.setText(button.getLabel());
                    holder.flowButton3.setOnClickListener(actionClickListener);
                    List<String> oBtnActionList = collectActions(button.getAction());
                    setActionTags(holder.flowButton3, oBtnActionList);
                    
                    int type = buttonType(button.getType());
                    setButtonStyle(holder.flowButton3, type);
                } else if (i == 3) {
                    SubItem button = buttons[i];
                    holder.flowButton4.setVisibility(View.VISIBLE);
                    holder.flowButton4.setText(button.getLabel());
                    holder.flowButton4.setOnClickListener(actionClickListener);
                    List<String> pBtnActionList = collectActions(button.getAction());
                    setActionTags(holder.flowButton4, pBtnActionList);
                    
                    int type = buttonType(button.getType());
                    setButtonStyle(holder.flowButton4, type);
                }
            }
        } else {
            holder.flowBtnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one horizontal entry into the flow card's child list. It is laid out against
     * holder.childItemRoot but not attached until the end, so the entry is added only after binding succeeds.
     */
    private void addHorizontalItems(HImageTextMsg horizontalItem, ViewHolder holder, int index) {
        // Each added entry is preceded by its own 1px divider, so N entries give N dividers,
        // including one above the first.
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#dddddd"));
        // Passing childItemRoot with attach set to false gives the view layout params suited to
        // that parent without adding it yet.
        View view = inflater.inflate(AppContext.getResourceId("layout", "aliwx_template_horizontal_item"), holder.childItemRoot, false);
        TextView title = (TextView) view.findViewById(AppContext.getResourceId("id", "title_text")); 
        TextView description = (TextView) view.findViewById(AppContext.getResourceId("id", "description_text"));
        WXNetworkImageView left_image = (WXNetworkImageView) view.findViewById(AppContext.getResourceId("id", "share_left_img"));
        WXNetworkImageView right_image = (WXNetworkImageView) view.findViewById(AppContext.getResourceId("id", "share_right_img"));
        MultiTxt multiTxt = horizontalItem.getMultitxt();
        // Everything, including adding the view, happens inside this check, so an entry with no
        // multiTxt adds nothing to the list.
        if(null != multiTxt) {
            SubItem titleItem = multiTxt.getTitle();
            SubItem desItem = multiTxt.getDescription();
            if(null != titleItem) {
                title.setVisibility(View.VISIBLE);
                title.setText(titleItem.getLabel());
                title.setOnClickListener(actionClickListener);
                applyItemStyle(titleItem, title);
                // Title actions merge the title item, the multiTxt block and the entry, in that
                // order.
                List<String> titleActionList = collectActions(titleItem.getAction(),multiTxt.getAction(),horizontalItem.getAction());
                setActionTags(title, titleActionList);
                if(null != longClickListener) {
                    title.setOnLongClickListener(longClickListener);
                    title.setTag(Integer.valueOf(index));
                }
            } else {
                title.setVisibility(View.GONE);
            }
            if(null != desItem) {
                description.setVisibility(View.VISIBLE);
                description.setText(desItem.getLabel());
                description.setOnClickListener(actionClickListener);
                applyItemStyle(desItem, description);
                List<String> desActionList = collectActions(desItem.getAction(),multiTxt.getAction(),horizontalItem.getAction());
                setActionTags(description, desActionList);
                if(null != longClickListener) {
                    description.setOnLongClickListener(longClickListener);
                    description.setTag(Integer.valueOf(index));
                }
            } else {
                description.setVisibility(View.GONE);
            }
            // "right" must match exactly and is case-sensitive; anything else, null included, puts
            // the image on the left.
            String imageAlign = horizontalItem.getImageAlign();
            SubItem image = horizontalItem.getImage();
            // Returning here means an entry with text but no image item never reaches addView and
            // does not appear.
            if(null==image) {
                return;
            }
            String imgaeUrl = image.getUrl();
            if(!TextUtils.isEmpty(imageAlign) && "right".equals(imageAlign)) {
                left_image.setVisibility(View.GONE);
                right_image.setVisibility(View.VISIBLE);
                right_image.setOnClickListener(actionClickListener);
                loadImage(right_image, imgaeUrl);
                List<String> imgActionList = collectActions(image.getAction(),horizontalItem.getAction());
                // The image's actions are its own first, then the entry's.
                setActionTags((View)right_image, imgActionList);
                if(null != longClickListener) {
                    right_image.setOnLongClickListener(longClickListener);
                    right_image.setTag(Integer.valueOf(index));
                }
            } else {
                left_image.setVisibility(View.VISIBLE);
                right_image.setVisibility(View.GONE);
                left_image.setOnClickListener(actionClickListener); 
                loadImage(left_image, imgaeUrl);
                List<String> imgActionList = collectActions(image.getAction(),horizontalItem.getAction());
                setActionTags((View)left_image, imgActionList);
                if(null != longClickListener) {
                    left_image.setOnLongClickListener(longClickListener);
                    left_image.setTag(Integer.valueOf(index));
                }
            } 
            // Three-argument addView sizes are in pixels, so the divider is full width and one
            // pixel high.
            holder.childItemRoot.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            holder.childItemRoot.addView(view);
            // childItemRoot's plain tag is overwritten by every entry, but each entry writes the
            // same index.
            if(null != longClickListener) {
                holder.childItemRoot.setOnLongClickListener(longClickListener);
                holder.childItemRoot.setTag(Integer.valueOf(index));
            }
        }
    }


    private RelativeLayout createEmptyLayout(int length) {
        return null;
    }

    /**
     * Rebinds the whole flow card. It clears the previous entries, shows flowMsg, works out the
     * side layout from the message, binds the header, and then appends one entry per info item.
     */
    private void bindMultiTextImage(ViewHolder holder, MultiTextImageMsg multiMsg, int index, YWMessage msg) {
        // Runs on the old entries while they are still children of childItemRoot; once
        // removeAllViews runs they can no longer be reached through it.
        BitmapUtils.clearImageViews(holder.childItemRoot);
        holder.childItemRoot.removeAllViews();
        holder.flowMsg.setVisibility(View.VISIBLE);
       
        // isSide is recomputed here from the message's layout field with the same case-insensitive
        // "side" rule as bindItem.
        boolean isSide = false;
        if(msg instanceof TemplateMessage){
            TemplateMessage templateMessage = (TemplateMessage)msg;
            String layout = templateMessage.getLayout();
            if(!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")){
                isSide = true;
            }
        }
        VImageTextMsg flowShareMsg = multiMsg.getHeader();
        bindFlowShare(holder, flowShareMsg, isSide, index);
        HImageTextMsg[] horizontalItems = multiMsg.getInfo();
        // Entries are appended in array order, each with a divider before it; entries dropped by
        // addHorizontalItems leave no gap.
        for(HImageTextMsg item : horizontalItems) {
            addHorizontalItems(item, holder, index);
        }
    }
    
    /**
     * Starts loading url through the shared imageLoader and sets the same grey drawable as both
     * the default and the error image.
     */
    private void loadImage(WXNetworkImageView imageView, String url) {
        imageView.setEnable(true);
        imageView.setImageUrl(url, imageLoader);
        imageView.setDefaultImageResId(AppContext.getResourceId("drawable", "aliwx_wq_common_grey_btn_bg"));
        imageView.setErrorImageResId(AppContext.getResourceId("drawable", "aliwx_wq_common_grey_btn_bg"));
    }
    
    /**
     * Stores the action list under a keyed tag, which is separate from the plain tag that holds
     * the ViewHolder or the row position.
     */
    private void setActionTags(View target, List<String> actionList) {
        target.setTag(AppContext.getResourceId("id", "template_item_action"), actionList);
    }
    
    /**
     * Flattens any number of action arrays into one new list, in argument order. Null arrays and
     * null or empty strings are skipped; duplicates are kept. For example, (["a",""], null,
     * ["b","a"]) gives ["a","b","a"]. It never returns null, so callers can always tag the result.
     */
    private List<String> collectActions(String[]... actions) {
        List<String> list = new ArrayList<String>();
        if (actions != null) {
            for (String[] action : actions) {
                if (action != null && action.length > 0) {
                    for (String item : action) {
                        if (!TextUtils.isEmpty(item)) {
                            list.add(item);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Places the row by author and layout. Own messages in the side layout show the right avatar
     * and a right bubble; others' messages show the left avatar, a left bubble and the author
     * name. Outside the side layout both avatars are gone and the plain bubble is used. In every
     * case the content area is anchored between the two avatar views.
     */
    protected void bindAvatarAndState(AvatarLoader avatarLoader, ViewHolder holder, TemplateMessage tmpMsg, String yourid) {
        String layout = tmpMsg.getLayout();
        boolean isSide = false;
        if(!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")){
            isSide = true;
        }        
        // Both send-state views start hidden so that a recycled row's old state never shows; the
        // branches below reveal one when needed.
        holder.sendState.setVisibility(View.GONE);
        holder.sendStateProgress.setVisibility(View.GONE);
        // TextUtils.equals returns true when both ids are null and false when only one is null.
        if (TextUtils.equals(yourid, tmpMsg.getAuthorId())) {
            if (isSide) {
                avatarLoader.setHeadByUserId(holder.rightHead, tmpMsg.getAuthorId(), tmpMsg.getAuthorAppkey(),
                        true);
                // The right avatar carries the author id twice: as its plain tag and under the
                // "head" key.
                holder.rightHead.setTag(tmpMsg.getAuthorId());
                holder.rightHead.setVisibility(View.VISIBLE);
                holder.rightHead.setTag(AppContext.getResourceId("id", "head"), tmpMsg.getAuthorId());
                holder.bubbleLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_comment_r_nested"));
                // INVISIBLE, unlike GONE, keeps the left avatar's space, so the content stays
                // aligned with other rows.
                holder.leftHead.setVisibility(View.INVISIBLE);

                if (tmpMsg.getHasSend() == YWMessageType.SendState.init) {
                    holder.sendState.setVisibility(View.VISIBLE);
                    holder.sendState.setTag(tmpMsg);
                } else if (tmpMsg.getHasSend() == YWMessageType.SendState.sending) {
                    holder.sendStateProgress.setVisibility(View.VISIBLE);
                }

            } else {
                holder.rightHead.setVisibility(View.GONE);
                holder.leftHead.setVisibility(View.GONE);
                holder.bubbleLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_weitao_msg_bg"));
            }
            
            // The rules are added to the existing params object in place, keeping the content area
            // between the left_head and right_head anchors.
            RelativeLayout.LayoutParams params_text = (RelativeLayout.LayoutParams) holder.contentLayout
                    .getLayoutParams();
            params_text.addRule(RelativeLayout.RIGHT_OF, AppContext.getResourceId("id", "left_head"));
            params_text.addRule(RelativeLayout.LEFT_OF, AppContext.getResourceId("id", "right_head"));

            if (tmpMsg.getHasSend() == YWMessageType.SendState.init) {
                holder.sendState.setVisibility(View.VISIBLE);
                // The message is stored on the view that carries sendStateClickListener, so a
                // click there is tied to this message.
                holder.sendState.setTag(tmpMsg);
            } else if (tmpMsg.getHasSend() == YWMessageType.SendState.sending) {
                holder.sendStateProgress.setVisibility(View.VISIBLE);
            }
            if (holder.verticalMsg != null && holder.verticalMsg.findViewById(AppContext.getResourceId("id", "line")) != null)
                holder.verticalMsg.findViewById(AppContext.getResourceId("id", "line")).setBackgroundColor(
                        context.getResources().getColor(-1));
        } else {
            if (isSide) {
                // The "head" key tag is set before the loader is asked for the avatar; on the
                // own-message path it is set afterwards.
                holder.leftHead.setTag(AppContext.getResourceId("id", "head"), tmpMsg.getAuthorId());
                avatarLoader.setHeadByUserId(holder.leftHead, tmpMsg.getAuthorId(), tmpMsg.getAuthorAppkey(),
                        false);
                holder.leftHead.setVisibility(View.VISIBLE);
                holder.rightHead.setVisibility(View.INVISIBLE);
                holder.bubbleLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_comment_l_nested"));
                // The author name is bound only for others' messages in the side layout.
                bindAuthorName(holder.leftName,tmpMsg);
            } else {
                holder.leftHead.setVisibility(View.GONE);
                holder.rightHead.setVisibility(View.GONE);
                holder.bubbleLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_weitao_msg_bg"));
            }
            // Other people's messages get the same anchoring rules as own messages.
            RelativeLayout.LayoutParams params_text = (RelativeLayout.LayoutParams) holder.contentLayout
                    .getLayoutParams();
            params_text.addRule(RelativeLayout.RIGHT_OF, AppContext.getResourceId("id", "left_head"));
            params_text.addRule(RelativeLayout.LEFT_OF, AppContext.getResourceId("id", "right_head"));
        }
    }
    
    /** The button kind of a template's type text ("1" grey, "2" blue, "3" none); 0 when it is none of them. */
    private static int buttonType(String type) {
        try {
            return type == null ? 0 : Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Maps button kinds to backgrounds. Type 3 removes the background entirely. Any other value,
     * including 0 from unparseable text, falls back to the grey background used for type 1.
     */
    private void setButtonStyle(Button target, int type) {
        if (type == 1) {
            target.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_common_grey_btn_bg"));
        } else if (type == 2){
            target.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_common_blue_btn_bg"));
        } else if (type == 3) {
            target.setBackgroundDrawable(null);
        } else {
            target.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_common_grey_btn_bg"));
        }
    }
    
    /**
     * Adapter entry point. It reuses convertView only when its tag is a ViewHolder, so views from
     * other adapters are never rebound. It returns null for a null message list or an out-of-range
     * position, and otherwise returns the bound row.
     */
    public View getItemView(int position, View convertView, ViewGroup parent,
            AvatarLoader avatarLoader) {
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = createItemView();
        }

        if ((ViewHolder) convertView.getTag() == null) {
            // TODO 检查此处，如果找不到Tag需要处理
            return null;
        }
        // The range check runs after a row may already have been created, so an invalid position
        // can inflate a view and still return null.
        if (messages == null || position < 0 || position >= messages.size()) {
            return null;
        }
        bindItem(convertView, position, avatarLoader);
        return convertView;
    }

    /**
     * Caches the row's child views so binding never repeats findViewById. One holder serves all
     * three card shapes, and bindItem toggles their containers.
     */
    private class ViewHolder {
        // 时间
        protected TextView timeView;
        // 时间的修饰横线
        protected ImageView timeLine;
        // 对方的头像
        protected WXNetworkImageView leftHead;
        // 自己的头像
        protected WXNetworkImageView rightHead;
        // 内容区域
        protected View contentLayout;
        // 气泡布局
        protected View bubbleLayout;
        // 左侧的昵称
        protected TextView leftName;
        /*-----------------------------------------------------------------------*/
        //竖向视图
        
        //视图图片以及标题
        protected RelativeLayout verticalShareFirstLayout;
        /**
         * Vertical card container; the vertical children are searched within it.
         */
        protected View verticalMsg;
        protected TextView shareTitle;
        protected TextView shareImgDescription;
        protected WXNetworkImageView shareImg;
        
        //消息正文
        protected TextView shareText;
        
        //按钮行
        protected Button button1;
        protected Button button2;
        protected Button button3;
        protected Button button4;
        /**
         * Container for the four vertical-card buttons; hidden unless the message has 1 to 4
         * buttons.
         */
        protected View btnLayout;

        /*------------------------------------------------------------------------*/
        //横向列表
        private View horizontalMsg;
        /**
         * Only one of the two horizontal images is visible at a time, depending on imageAlign.
         */
        private WXNetworkImageView shareLeftImg;
        private WXNetworkImageView shareRightImg;
        /**
         * Title and description of the horizontal card; the title's style depends on whether a
         * description exists.
         */
        private TextView titleText;
        private TextView descriptionText;  
        
        /*------------------------------------------------------------------------*/
        //Flow
        
        //Flow第一块视图
        protected View flowMsg;
        /**
         * Header block holding the flow card's image; imageAlign moves it relative to the title
         * and text.
         */
        protected RelativeLayout flowShareFirstLayout;
        protected TextView flowShareTitle;
        /**
         * Flow caption, forced to white text before template styling.
         */
        protected TextView flowShareDescription;
        protected WXNetworkImageView flowShareImg;
        
        //多组图文
        protected LinearLayout childItemRoot;
        
        //Flow文字和按钮
        protected TextView flowVerticalText;
        /**
         * Button row of the flow card; when visible, the child list is anchored below it.
         */
        protected View flowBtnLayout;
        
        /**
         * Flow-card buttons filled in array order; unused ones stay hidden.
         */
        protected Button flowButton1;
        protected Button flowButton2;
        protected Button flowButton3;
        protected Button flowButton4;
        /*------------------------------------------------------------------------*/
        //不支持的消息类型提示
        protected TextView unknownTypeTip;

        // 消息发送状态
        public View sendState;
        // 等待发送的进度
        public View sendStateProgress;
        
        /**
         * Shows the template's "from" label and is hidden when the label is empty.
         */
        private TextView leftFrom;
    }
    /**
     * Holds a boolean together with a changed flag. setValue always marks it changed, even when
     * the value is the same. setChanged lets a caller reset the flag after acting on it; for
     * example, setValue(true) makes isChanged() true until setChanged(false) is called.
     */
    public static class ToggleState {
        private boolean value = false;
        private boolean changed = false;
        
        public boolean getValue() {
            return value;
        }
        
        public void setValue(boolean value) {
            this.value = value;
            // The flag is set without comparing old and new values, so writing the same value
            // again still reports a change.
            changed = true;
        }
        
        public boolean isChanged() {
            return changed;
        }

        /**
         * Lets the caller clear or force the flag independently of the value.
         */
        public void setChanged(boolean changed) {
            this.changed = changed;
        }
    }
    
    
}
