/*
 * Renders template messages with template id 20014 in a chat list row by turning a tree of Box and
 * BoxItem nodes into nested Android views laid out on a 12-column grid. getView reuses a row or
 * inflates one through createView, and bindView clears the content area and rebuilds it by calling
 * addBoxView for the root box, which recurses through addChildViews for labels, buttons, lines,
 * images and nested fix or flex containers. A fix box becomes a RelativeLayout whose children are
 * placed by margins derived from grid coordinates. A flex box becomes a LinearLayout whose
 * orientation, gravity and weighted spacer views mimic flexbox direction, justify and align
 * settings. Each node's actions are gathered into a keyed view tag that one shared click listener
 * hands to ActionHelper, and images load through a Volley RequestQueue shared by all instances.
 */
package com.alibaba.mobileim.kit.audio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.extra.actions.SendMessageAction;
import com.alibaba.mobileim.extra.actions.UrlOpenAction;
import com.alibaba.mobileim.fundamental.widget.EllipsizingTextView;
import com.alibaba.mobileim.fundamental.widget.StyledLine;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.Box;
import com.alibaba.mobileim.gingko.model.message.template.BoxItem;
import com.alibaba.mobileim.gingko.model.message.template.FlexGridTemplateMsg;
import com.alibaba.mobileim.gingko.plugin.action.ActionCallback;
import com.alibaba.mobileim.gingko.plugin.action.ActionHelper;
import com.alibaba.mobileim.gingko.plugin.action.ActionRegistry;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.tcms.cache.BitmapCache;
import com.alibaba.mobileim.utility.MediaPaths;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * flex_grid消息展示
 *
 */
public class FlexGridMessageAdapter extends BaseMessageAdapter {
    /**
     * Equal to LayoutParams.MATCH_PARENT (-1). It is also the sentinel justifyGravity returns for
     * "sb", which makes addChildViews insert weighted spacers between children only.
     */
    public static final int MATCH_SPACE = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Equal to LayoutParams.WRAP_CONTENT (-2). It is also the sentinel justifyGravity returns for
     * "sa", which makes addChildViews surround every child with weighted spacers. A size left at
     * this value marks the axis that a "FIT" span leaves free.
     */
    public static final int WRAP_SPACE = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Sentinel alignGravity returns for "st". Being negative it cannot clash with a Gravity flag,
     * so callers never hand it to setGravity; instead they stretch children whose cross-axis span
     * is "FIT".
     */
    public static final int STRETCH = -3;
    /**
     * Passed as justify, align and layout type when children sit inside a RelativeLayout. It
     * equals neither LinearLayout.HORIZONTAL (0) nor VERTICAL (1) nor either space sentinel, so no
     * spacer, orientation or stretch branch fires for those children.
     */
    public static final int FIXED_LAYOUT=-4;
    /**
     * Display width in pixels. Only the constructor sets it, so the grid keeps the width seen at
     * construction.
     */
    private int screenWidth;
    /**
     * Display width after px2dip; this is the base for the column grid.
     */
    private int contentWidth;
    /**
     * Width of one of 12 grid columns: contentWidth minus 24, split twelve ways. Every span,
     * location and em padding in the template is multiplied by this value before dip2px.
     */
    private float columnWidth;
    /**
     * Per-instance Volley ImageLoader over the shared queue and BitmapCache. loadImage uses it for
     * img nodes.
     */
    private ImageLoader imageLoader;
    /**
     * Static, so every adapter instance shares one Volley queue. The first constructor call
     * creates it and it is never replaced.
     */
    private static RequestQueue requestQueue;
    /**
     * Optional. When set, it is attached to the content layout and to every generated view, and
     * each of those views also gets the message position as its plain tag.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Optional handler for the send-state view, which bindSendState shows for own messages still
     * in init state. It is attached only in createView.
     */
    private View.OnClickListener sendStateClickListener;

    /**
     * Optional handler attached to both avatar views in createView.
     */
    private View.OnClickListener clickListener;

    /**
     * Shared by every generated view that carries actions. The action list lives under the keyed
     * tag template_item_action, so it does not collide with the plain tag that holds the message
     * position.
     */
    protected View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views without actions have no keyed tag, so the lookup yields null and the click is
            // ignored. This matters for the root flex box, which gets this listener even when it
            // has no actions.
            Object tag = v.getTag(AppContext.getIdByName("id", "template_item_action"));
            if (tag != null &&  tag instanceof List) {
                @SuppressWarnings("unchecked")
                List<String> list = (List<String>) tag;
                // A fresh ActionHandler is created per click; ActionHelper resolves the action
                // strings and reports back through it.
                ActionHelper.sendActionsWithCallback(context, list, new ActionHandler());
            }
        }
    };

    /**
     * Callback for ActionHelper. Only onResult has an effect, launching the returned Intent;
     * errors and completion are ignored.
     */
    private class ActionHandler implements ActionCallback {

        @Override
        public void onResult(int status, Intent actionIntent) {
            try {
                // If no activity matches the intent, the exception is caught and printed, so the
                // tap does not propagate an exception out of the click handler.
                context.startActivity(actionIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int status, String msg) {

        }

        @Override
        public void onComplete(Map<String, Object> extras) {

        }

    }


    /**
     * Registers the conversation and H5 actions, sets up image loading and derives the grid column
     * width. Any listener may be null; the matching views then get no handler.
     */
    public FlexGridMessageAdapter(Context context, List<YWMessage> messages, View.OnLongClickListener longClickListener, View.OnClickListener clickListener, View.OnClickListener sendStateClickListener) {
        // The base adapter keeps context and messages, which the rest of this class reads as
        // this.context and messages.
        super(context, messages);
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
        this.sendStateClickListener = sendStateClickListener;
        // For every channel type except 2, binds the "p2pconversation" and "h5" keys in the
        // ActionRegistry instance. Each construction registers them again.
        if (ChannelConfig.getChannelType() != 2) {
            ActionRegistry.getInstance().putObjectLegacy("p2pconversation", new SendMessageAction());
            ActionRegistry.getInstance().putObjectLegacy("h5", new UrlOpenAction());
        }
        // Only the first adapter creates the queue; later instances reuse it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AppContext.getContext());
        }
        BitmapCache imageCache = BitmapCache.getInstance();
        imageLoader = new ImageLoader(requestQueue, imageCache);
        // A delay of zero makes Volley deliver decoded images without waiting to batch them with
        // other responses.
        imageLoader.setBatchedResponseDelay(0);
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        contentWidth = px2dip(this.context, screenWidth);
        // Worked example: if px2dip turns the pixel width into 360, then (360 - 24) / 12 gives 28
        // per column. The 12f keeps the division in floating point, so fractional column widths
        // survive.
        columnWidth = (contentWidth - 24) / 12f;

    }

    /**
     * Convenience form with no avatar or send-state click handling.
     */
    public FlexGridMessageAdapter(Context context, List<YWMessage> messages, View.OnLongClickListener longClickListener) {
        this(context, messages, longClickListener, null, null);
    }

    /**
     * Inflates one row and caches its child views in a ViewHolder stored as the root's plain tag.
     * getView checks that tag to decide whether a recycled view can be reused.
     */
    public View createView() {
        // The layout and ids are looked up by name at run time through AppContext.getIdByName.
        View view = View.inflate(context, AppContext.getIdByName("layout", "aliwx_template_flex_grid_item"), null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        holder.timeView = (TextView) view.findViewById(AppContext.getIdByName("id", "show_time"));
        holder.lineView = (ImageView) view.findViewById(AppContext.getIdByName("id", "line"));

        //消息头像
        holder.leftHead = (WXNetworkImageView) view.findViewById(AppContext
                .getIdByName("id", "left_head"));
        holder.rightHead = (WXNetworkImageView) view.findViewById(AppContext
                .getIdByName("id", "right_head"));
        // Avatar clicks are wired once per inflated row, not on every bind.
        if (clickListener != null) {
            holder.leftHead.setOnClickListener(clickListener);
            holder.rightHead.setOnClickListener(clickListener);
        }

        //消息内容
        holder.contentLayout = (RelativeLayout) view.findViewById(AppContext.getIdByName("id", "content_layout"));
        //发送状态
        holder.sendStateView = view.findViewById(AppContext.getIdByName("id", "send_state"));
        holder.sendStateProgress = view.findViewById(AppContext.getIdByName("id", "send_state_progress"));
        // Like the avatars, the send-state click is wired once per inflated row.
        if (sendStateClickListener != null) {
            holder.sendStateView.setOnClickListener(sendStateClickListener);
        }

        holder.leftFrom = (TextView) view.findViewById(AppContext.getIdByName("id", "left_from"));

        holder.leftName = (TextView) view.findViewById(AppContext.getIdByName("id", "left_name"));
        return view;
    }

    /**
     * Rebinds a row for the message at position. It resets time and divider, rebuilds the template
     * content, then sets send state, time and sender label. It always returns true, including when
     * position is past the end of the list.
     */
    public boolean bindView(View view, int position, AvatarLoader avatarLoader) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Hidden first so a recycled row does not keep the previous message's time.
        // bindMessageTime below may show them again.
        holder.timeView.setVisibility(View.GONE);
        holder.lineView.setVisibility(View.GONE);

        // For a null list or an out-of-range position, only time and divider are reset; the
        // content layout is left as it was.
        if (messages == null || position >= messages.size()) {
            return true;
        }

        YWMessage message = messages.get(position);
        // Only a TemplateMessage carries a template and tmpid. Other messages keep tmpid 0 and
        // skip content building.
        boolean isTmpType = message instanceof TemplateMessage;
        BaseTemplateMsg templateMsg=null;
        int tmpid=0;
        if(isTmpType){
            TemplateMessage msg = (TemplateMessage) message;
            templateMsg= msg.getTemplateMsg();
            tmpid=msg.getTmpid();
        }
        holder.contentLayout.setVisibility(View.VISIBLE);
        // A keyed tag, so the position does not overwrite the ViewHolder or the action tags.
        holder.contentLayout.setTag(AppContext.getIdByName("id", "pubplat_list_position"), position);
        // Only template id 20014 is rendered as a flex grid. For other ids the content layout
        // keeps whatever children it had.
        if (tmpid == 20014) {
            // 绑定消息内容
            if (templateMsg instanceof FlexGridTemplateMsg) {
                // A 20014 message whose template is of another class draws nothing new.
                FlexGridTemplateMsg flex = (FlexGridTemplateMsg) templateMsg;
                holder.contentLayout.setBackgroundResource(AppContext.getIdByName("drawable", "aliwx_weitao_msg_bg"));
                // Clears any inherited padding except 1 dip at the bottom.
                holder.contentLayout.setPadding(0, 0, 0, dip2px(context, 1f));
                holder.contentLayout.setVisibility(View.VISIBLE);
                if (longClickListener != null) {
                    holder.contentLayout.setOnLongClickListener(longClickListener);
                    // The content layout's plain tag becomes the position for the long-click
                    // listener. The keyed position tag set above stays separate.
                    holder.contentLayout.setTag(position);
                }

                // Old children must be removed before rebuilding, because addBoxView only appends.
                holder.contentLayout.removeAllViews();
                // Any exception while walking the tree is swallowed. Examples are
                // NumberFormatException from a non-numeric span or location,
                // IllegalArgumentException from Color.parseColor, or a null type. Because
                // addBoxView attaches the root box only after all its children are built, a
                // failure anywhere leaves the content empty rather than partly drawn.
                try {
                    Box val = flex.getView();
                    addBoxView(holder.contentLayout, val, position);
                } catch (Exception e) {
                }
            }
        }

        // Send state, time and sender label are set only for template messages when an
        // AvatarLoader is supplied.
        if (isTmpType && avatarLoader != null) {
            // 判定是自己的消息还是对方的消息
            String curUserId = AccountManager.getInstance().getLoginUserId();

            // Compares the author with the logged-in user to pick the own-message or the
            // received-message layout.
            bindSendState(avatarLoader, holder, (TemplateMessage)message, curUserId);
            // 当前消息是否显示时间信息
            bindMessageTime(position, holder.timeView, holder.lineView);

            // The sender text is shown only when the template has a non-empty from value.
            // Otherwise it is hidden, so a recycled row does not show a stale name.
            String name = templateMsg==null?null:templateMsg.getFrom();
            if(!TextUtils.isEmpty(name)){
                holder.leftFrom.setText(name);
                holder.leftFrom.setVisibility(View.VISIBLE);
            }else{
                holder.leftFrom.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * 添加box到父容器
     */
    private void addBoxView(ViewGroup parentView, Box box, int position){
        //parentView必须是RelativeLayout
        if(box.getType().equalsIgnoreCase("fix")){
            //1.设置一个RelativeLayout的Box
            RelativeLayout bor = new RelativeLayout(this.context);
            // Root box handling: "fix" becomes a RelativeLayout and "flex" a LinearLayout, sized
            // and offset in grid columns inside the parent RelativeLayout; any other type adds
            // nothing. parseMargin returns 0 for any value it can parse, so the padding terms drop
            // out. For example, xSpan 12 with columnWidth 28 gives a width of 336 before dip2px.
            float pic_margin_top = this.parseMargin(box.getPaddingTop());
            float pic_margin_left = this.parseMargin(box.getPaddingLeft());
            float pic_margin_bottom = this.parseMargin(box.getPaddingDown());
            float pic_margin_right = this.parseMargin(box.getPaddingRight());
            // Size is span times column width minus paddings. Both spans must parse as numbers,
            // because this branch has no "FIT" handling.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    dip2px(this.context, (columnWidth * Float.parseFloat(box.getxSpan())
                    - pic_margin_right - pic_margin_left)),
                    dip2px(this.context, (columnWidth * Float.parseFloat(box.getySpan())
                    - pic_margin_bottom - pic_margin_top)));
            // Position is expressed as margins from the parent's top-left corner. For example,
            // yLocation 2 with columnWidth 28 gives a top margin of 56 before dip2px.
            rlp.topMargin = dip2px(this.context, (columnWidth
                    * Float.parseFloat(box.getyLocation()) + pic_margin_top));
            rlp.leftMargin = dip2px(this.context, (columnWidth
                    * Float.parseFloat(box.getxLocation()) + pic_margin_left));
            //如果设置了背景色，则直接将背景色设上
            if(!TextUtils.isEmpty(box.getBgColor())){
                // With a bgColor, the box gets a rounded rectangle with a 4 dip radius. Without
                // one it has no background of its own and shows the content background.
                GradientDrawable bgShape = new GradientDrawable();
                bgShape.setCornerRadius(dip2px(this.context, 4));
                bgShape.setGradientType(GradientDrawable.RECTANGLE);
                // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and a set of named
                // colors; anything else throws and aborts the whole bind.
                bgShape.setColor(Color.parseColor(box.getBgColor()));
                bor.setBackgroundDrawable(bgShape);
            }
            //如果action不为空，则需要添加到背景上
            List<String> actions = collectActions(box.getAction());
            // Only a fix box with at least one non-empty action gets the keyed tag and the click
            // listener.
            if (actions != null && actions.size() > 0) {
                setActionTags(bor, actions);
                bor.setOnClickListener(actionClickListener);
            }
            // The long-click listener receives the message position through the plain tag. The
            // action list uses a keyed tag, so both can sit on one view.
            if (longClickListener != null) {
                bor.setOnLongClickListener(longClickListener);
                bor.setTag(position);
            }
            // 添加子元素
            if (box.getChildrenItem() != null && box.getChildrenItem().size() > 0) {
                // Children of a fix box are placed absolutely. FIXED_LAYOUT is therefore passed
                // for justify, align and orientation, which disables spacers and alignment
                // handling. The box's own actions are passed down so each child inherits them.
                this.addChildViews(bor, box.getChildrenItem(), FIXED_LAYOUT, FIXED_LAYOUT, FIXED_LAYOUT, "fix", box.getAction(), position);
            }

            // Attached last, after all children exist.
            parentView.addView(bor, rlp);
        }else if(box.getType().equalsIgnoreCase("flex")){
            //1.设置一个LinearLayout的Box
            LinearLayout bor = new LinearLayout(this.context);
            // Same padding handling as the fix branch; parseMargin yields 0 here as well.
            float pic_margin_top = this.parseMargin(box.getPaddingTop());
            float pic_margin_left = this.parseMargin(box.getPaddingLeft());
            float pic_margin_bottom = this.parseMargin(box.getPaddingDown());
            float pic_margin_right = this.parseMargin(box.getPaddingRight());

            //设置朝向
            if (!TextUtils.isEmpty(box.getFlexDirection())&&box.getFlexDirection().equalsIgnoreCase("row")) {
                // Any direction other than row or column leaves LinearLayout's default
                // orientation, horizontal.
                bor.setOrientation(LinearLayout.HORIZONTAL);
            } else if (!TextUtils.isEmpty(box.getFlexDirection())&&box.getFlexDirection().equalsIgnoreCase("column")) {
                bor.setOrientation(LinearLayout.VERTICAL);
            }

            //设置宽、高、对齐方式
            int w = WRAP_SPACE;
            int h = WRAP_SPACE;
            // A "FIT" span leaves that axis at WRAP_CONTENT and sizes only the other one. For
            // example, xSpan "FIT" with ySpan 2 and columnWidth 28 gives a wrapped width and a
            // height of 56. If both spans are "FIT", parsing "FIT" throws and the bind gives up.
            if (box.getxSpan().equalsIgnoreCase("FIT")) {
                h = dip2px(this.context, (columnWidth * Float.parseFloat(box.getySpan())
                        - pic_margin_bottom - pic_margin_top));
            } else if (box.getySpan().equalsIgnoreCase("FIT")) {
                w = dip2px(this.context, (columnWidth * Float.parseFloat(box.getxSpan())
                        - pic_margin_right - pic_margin_left));
            } else {
                w = dip2px(this.context, (columnWidth * Float.parseFloat(box.getxSpan())
                        - pic_margin_right - pic_margin_left));
                h = dip2px(this.context, (columnWidth * Float.parseFloat(box.getySpan())
                        - pic_margin_bottom - pic_margin_top));
            }
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    w,h);
            // The same column arithmetic gives the offsets inside the parent RelativeLayout.
            rlp.topMargin = dip2px(this.context, (columnWidth
                    * Float.parseFloat(box.getyLocation()) + pic_margin_top));
            rlp.leftMargin = dip2px(this.context, (columnWidth
                    * Float.parseFloat(box.getxLocation()) + pic_margin_left));
            //如果action不为空，则需要添加到背景上
            List<String> actions = collectActions(box.getAction());
            if (actions != null && actions.size() > 0) {
                setActionTags(bor, actions);
                bor.setOnClickListener(actionClickListener);
            }
            // Set unconditionally, so this box is clickable even without actions;
            // actionClickListener then finds no list and does nothing.
            bor.setOnClickListener(actionClickListener);
            if (longClickListener != null) {
                bor.setOnLongClickListener(longClickListener);
                bor.setTag(position);
            }
            // Gravity flags are computed against the orientation just set, because "fs" maps to
            // LEFT in a row and to TOP in a column.
            int justifyGravity = justifyGravity(box.getJustifyContent(),bor.getOrientation());
            int alignGravity = alignGravity(box.getAlignItems(),bor.getOrientation());
            // Space-around and space-between are produced by spacer views, not gravity, so only
            // the cross-axis alignment is applied in that case. STRETCH is never passed to
            // setGravity because it is not a Gravity flag. Example: justify "ct" with align "fe"
            // in a row gives CENTER_HORIZONTAL | BOTTOM.
            if(justifyGravity==WRAP_SPACE||justifyGravity==MATCH_SPACE){
                if(alignGravity!=STRETCH){
                    bor.setGravity(alignGravity);
                }
            }else{
                if(alignGravity!=STRETCH){
                    bor.setGravity(justifyGravity|alignGravity);
                }else{
                    bor.setGravity(justifyGravity);
                }
            }
            //如果设置了背景色，则直接将背景色设上
            if(!TextUtils.isEmpty(box.getBgColor())){
                GradientDrawable bgShape = new GradientDrawable();
                bgShape.setCornerRadius(dip2px(this.context, 4));
                bgShape.setGradientType(GradientDrawable.RECTANGLE);
                bgShape.setColor(Color.parseColor(box.getBgColor()));
                bor.setBackgroundDrawable(bgShape);
            }
            if (box.getChildrenItem() != null && box.getChildrenItem().size() > 0) {
                // Children inherit this box's justify and align values, so addChildViews can add
                // spacers and stretch "FIT" children. The orientation tells it which axis the
                // spacers grow on.
                this.addChildViews(bor, box.getChildrenItem(), justifyGravity, alignGravity, bor.getOrientation(), "flex", box.getAction(), position);
            }

            parentView.addView(bor, rlp);
        }
    }

    /**
     * 添加子view
     * @param children  childrenview
     * @param parenJustifypType 父元素的justifyGravity类型
     * @param parentAlignType  父元素的alignGravity类型
     * @param parentLayoutType	父元素的布局类型
     * @param actions 父元素本身的action
     * @param position 将消息的position传到childViews
     */
    private void addChildViews(ViewGroup parentView, ArrayList<Box> children, int parenJustifypType,int parentAlignType, int parentLayoutType, String parentAdapterType, String[] actions, int position) {
        // Builds each child in list order and appends it to parentView. parentAdapterType "flex"
        // means parentView is a LinearLayout taking LinearLayout.LayoutParams; "fix" means a
        // RelativeLayout taking RelativeLayout.LayoutParams. A child of unknown type adds nothing,
        // yet spacers are still added around it.
        for(int i = 0; i<children.size(); i++){
            //先添加前部额外的view
            if (parenJustifypType == WRAP_SPACE&&parentAdapterType.equalsIgnoreCase("flex")) {		//不处理在 FIX 的情况
                View frontView = new View(this.context);
                // A spacer has zero size on the main axis and grows by weight, while its cross
                // axis matches the parent.
                if (parentLayoutType == LinearLayout.HORIZONTAL) {
                    LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT);
                    lineLp.weight = 1;
                    // Every spacer has weight 1, so all of them receive equal shares of the
                    // leftover space.
                    parentView.addView(frontView, lineLp);
                } else if (parentLayoutType == LinearLayout.VERTICAL) {
                    LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    lineLp.weight = 1;
                    parentView.addView(frontView, lineLp);
                }
            }

            //添加正式的childView
            //1.字符串(lbl)
            if (children.get(i).getType().equalsIgnoreCase("lbl")) {
                // lbl and btn children are cast to BoxItem; the cast throws if a node of another
                // class carries these types.
                BoxItem ite = (BoxItem) children.get(i);
                // Label paddings go through parseMargin and are therefore 0, so they affect
                // neither size nor margins.
                float pic_margin_top = this.parseMargin(ite.getPaddingTop());
                float pic_margin_left = this.parseMargin(ite.getPaddingLeft());
                float pic_margin_bottom = this.parseMargin(ite.getPaddingDown());
                float pic_margin_right = this.parseMargin(ite.getPaddingRight());

                int w = WRAP_SPACE;
                int h = WRAP_SPACE;
                // Same FIT rules as boxes: a "FIT" axis stays WRAP_CONTENT and only the other axis
                // is computed.
                if (ite.getxSpan().equalsIgnoreCase("FIT")) {
                    h = dip2px(this.context, (columnWidth * Float.parseFloat(ite.getySpan())
                            - pic_margin_bottom - pic_margin_top));
                } else if (ite.getySpan().equalsIgnoreCase("FIT")) {
                    w = dip2px(this.context, (columnWidth * Float.parseFloat(ite.getxSpan())
                            - pic_margin_right - pic_margin_left));
                } else {
                    w = dip2px(this.context, (columnWidth * Float.parseFloat(ite.getxSpan())
                            - pic_margin_right - pic_margin_left));
                    h = dip2px(this.context, (columnWidth * Float.parseFloat(ite.getySpan())
                            - pic_margin_bottom - pic_margin_top));
                }

                EllipsizingTextView tv = new EllipsizingTextView(this.context);
                if(!TextUtils.isEmpty(ite.getColor())){
                    tv.setTextColor(Color.parseColor(ite.getColor()));
                }
                // Size codes map through textSizeOf. setTextSize(float) takes scaled pixels, and
                // getTextSize then returns the pixel size that the line-height measurement uses.
                if (!TextUtils.isEmpty(ite.getTextSize()))
                    tv.setTextSize(this.textSizeOf(ite.getTextSize()));
                // This first cap divides the width by the line height. Under the same condition,
                // the height-based cap set after the text replaces it.
                if (w > 0 && h > 0)
                    tv.setMaxLines((int) Math.round((double) w / (double) this.measureTextHeight(tv.getTextSize())));
                String text = ite.getContent();
                // Decoration is matched by substring, so one value can combine effects; for
                // example "ul,bold" gives underline plus bold. The flags are OR-ed into the
                // paint's existing flags, keeping the others.
                if (!TextUtils.isEmpty(ite.getTextDecoration()) && ite.getTextDecoration().contains("ul"))
                    tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                if (!TextUtils.isEmpty(ite.getTextDecoration()) && ite.getTextDecoration().contains("lt"))
                    tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                if (!TextUtils.isEmpty(ite.getTextDecoration()) && ite.getTextDecoration().contains("bold"))
                    tv.getPaint().setFakeBoldText(true);
                tv.setText(text);
                // With both sides fixed, only the lines that fit the height are kept and the rest
                // end in an ellipsis. For example, h 84 with a line height of 40 gives floor(2.1)
                // = 2 lines; a height smaller than one line still yields 1.
                if (w > 0 && h > 0) {
                    tv.setMaxLines(Math.max(1,(int) Math.floor((double) h / (double) this.measureTextHeight(tv.getTextSize()))));
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                }
                // The item's own actions come first, then those inherited from the enclosing box;
                // duplicates are kept.
                List<String> itemActions = collectActions(ite.getAction(), actions);
                if (itemActions != null && itemActions.size() > 0) {
                    setActionTags(tv, itemActions);
                    tv.setOnClickListener(actionClickListener);
                }
                if (longClickListener != null) {
                    tv.setOnLongClickListener(longClickListener);
                    tv.setTag(position);
                }
                // In a flex parent, the location values become leading margins, so they add offset
                // before the child in the line rather than fixing an absolute position.
                if(parentAdapterType.equalsIgnoreCase("flex")){
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
                    llp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getyLocation()) + pic_margin_top));
                    llp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getxLocation()) + pic_margin_left));
                    // Bottom and right margins come from parseMargin and are therefore 0 for
                    // labels.
                    llp.bottomMargin = dip2px(this.context,(pic_margin_bottom));
                    llp.rightMargin = dip2px(this.context,(pic_margin_right));
                    // 判断对齐属性，如果没有类型，则使用同样的alignType
                    if(!TextUtils.isEmpty(ite.getAlign())){
                        if(ite.getAlign().equalsIgnoreCase("fs")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.TOP;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.LEFT;
                            }
                        }else if(ite.getAlign().equalsIgnoreCase("fe")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.BOTTOM;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.RIGHT;
                            }
                        }else if(ite.getAlign().equalsIgnoreCase("ct")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.CENTER_VERTICAL;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.CENTER_HORIZONTAL;
                            }
                        }else if(ite.getAlign().equalsIgnoreCase("st")){
                            // Stretch applies only on the cross axis, and only when a "FIT" span
                            // left that axis at WRAP_CONTENT; a fixed size is not overridden.
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                if(ite.getySpan().equalsIgnoreCase("FIT")){
                                    llp.height=MATCH_SPACE;
                                }
                            } else if(parentLayoutType==LinearLayout.VERTICAL){
                                if(ite.getxSpan().equalsIgnoreCase("FIT")){
                                    llp.width=MATCH_SPACE;
                                }
                            }
                        }
                    }else{
                        // Without its own align, the child follows a parent STRETCH by the same
                        // rule. Other parent alignments already act through the parent's gravity.
                        if(parentAlignType==STRETCH){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                if(ite.getySpan().equalsIgnoreCase("FIT")){
                                    llp.height=MATCH_SPACE;
                                }
                            } else if(parentLayoutType==LinearLayout.VERTICAL){
                                if(ite.getxSpan().equalsIgnoreCase("FIT")){
                                    llp.width=MATCH_SPACE;
                                }
                            }
                        }
                    }
                    // LinearLayout places the child in insertion order, after any leading spacer.
                    parentView.addView(tv, llp);
                }else if(parentAdapterType.equalsIgnoreCase("fix")){
                    // In a fix parent the child is placed absolutely by its left and top margins;
                    // the bottom and right margins come from parseMargin and are 0.
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
                    rlp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getyLocation()) + pic_margin_top));
                    rlp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getxLocation()) + pic_margin_left));
                    rlp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    rlp.rightMargin = dip2px(this.context, (pic_margin_right));
                    parentView.addView(tv,rlp);
                }
            }
            //2.按钮
            else if(children.get(i).getType().equalsIgnoreCase("btn")){
                BoxItem ite = (BoxItem)children.get(i);
                float pic_margin_top = this.parseMargin(ite.getPaddingTop());
                float pic_margin_left = this.parseMargin(ite.getPaddingLeft());
                float pic_margin_bottom = this.parseMargin(ite.getPaddingDown());
                float pic_margin_right = this.parseMargin(ite.getPaddingRight());

                // Missing geometry gets defaults written back into the BoxItem itself, so later
                // binds of the same message see them. An empty item becomes 2 columns by 1 at the
                // origin, which is 56 by 28 with columnWidth 28.
                if(TextUtils.isEmpty(ite.getxLocation())){
                    ite.setxLocation("0");
                }
                if(TextUtils.isEmpty(ite.getyLocation())){
                    ite.setyLocation("0");
                }
                if(TextUtils.isEmpty(ite.getxSpan())||ite.getxSpan().equalsIgnoreCase("0")){
                    ite.setxSpan("2");
                }
                if(TextUtils.isEmpty(ite.getySpan())||ite.getySpan().equalsIgnoreCase("0")){
                    ite.setySpan("1");
                }

                int w = WRAP_SPACE;
                int h = WRAP_SPACE;
                if(ite.getxSpan().equalsIgnoreCase("FIT")){
                    h=dip2px(this.context, (columnWidth * Float.parseFloat(ite.getySpan())
                            - pic_margin_bottom - pic_margin_top));
                }
                else if(ite.getySpan().equalsIgnoreCase("FIT")){
                    w=dip2px(this.context, (columnWidth * Float.parseFloat(ite.getxSpan())
                            - pic_margin_right - pic_margin_left));
                }
                else{
                    w=dip2px(this.context, (columnWidth * Float.parseFloat(ite.getxSpan())
                            - pic_margin_right - pic_margin_left));
                    h=dip2px(this.context, (columnWidth * Float.parseFloat(ite.getySpan())
                            - pic_margin_bottom - pic_margin_top));
                }
                // Styles "bb", "bg" and "bn" each pick one drawable and white text; any other
                // style keeps the platform button look.
                Button btn = new Button(this.context);
                if(!TextUtils.isEmpty(ite.getButtonStyle()))
                {
                    if (ite.getButtonStyle().equalsIgnoreCase("bb")) {
                        btn.setBackgroundResource(
                                AppContext.getIdByName("drawable", "aliwx_common_blue_btn_bg"));
                        btn.setTextColor(Color.WHITE);
                    } else if (ite.getButtonStyle().equalsIgnoreCase("bg")) {
                        btn.setBackgroundResource(
                                AppContext.getIdByName("drawable", "aliwx_common_grey_btn_bg"));
                        btn.setTextColor(Color.WHITE);
                    } else if (ite.getButtonStyle().equalsIgnoreCase("bn")) {
                        btn.setBackgroundResource(
                                AppContext.getIdByName("drawable", "aliwx_transparent_button_bg_n"));
                        btn.setTextColor(Color.WHITE);
                    }
                }
                // Null content leaves the button without text, while an empty string is still set.
                if(ite.getContent()!=null)
                    btn.setText(ite.getContent());
                // Without a size code, buttons use 14, the same value textSizeOf returns for
                // unknown codes.
                if(!TextUtils.isEmpty(ite.getTextSize())){
                    btn.setTextSize(this.textSizeOf(ite.getTextSize()));
                }
                else{
                    btn.setTextSize(14);
                }

                // Same merge as for labels: the item's actions first, then the inherited ones.
                List<String>itemActions=collectActions(ite.getAction(),actions);
                if(itemActions!=null&&itemActions.size()>0){
                    setActionTags(btn, itemActions);
                    btn.setOnClickListener(actionClickListener);
                }
                if (longClickListener != null) {
                    btn.setOnLongClickListener(longClickListener);
                    btn.setTag(position);
                }

                // Placement and alignment follow the same rules as the label branch.
                if(parentAdapterType.equalsIgnoreCase("flex")){
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                            w,h);
                    llp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getyLocation()) + pic_margin_top));
                    llp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getxLocation()) + pic_margin_left));
                    llp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    llp.rightMargin = dip2px(this.context, (pic_margin_right));
                    // 判断对齐属性，如果没有类型，则使用同样的alignType
                    if(!TextUtils.isEmpty(ite.getAlign())){
                        if(ite.getAlign().equalsIgnoreCase("fs")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.TOP;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.LEFT;
                            }
                        }else if(ite.getAlign().equalsIgnoreCase("fe")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.BOTTOM;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.RIGHT;
                            }
                        }else if(ite.getAlign().equalsIgnoreCase("ct")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.CENTER_VERTICAL;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.CENTER_HORIZONTAL;
                            }
                        }else if(ite.getAlign().equalsIgnoreCase("st")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                if(ite.getySpan().equalsIgnoreCase("FIT")){
                                    llp.height=MATCH_SPACE;
                                }
                            } else if(parentLayoutType==LinearLayout.VERTICAL){
                                if(ite.getxSpan().equalsIgnoreCase("FIT")){
                                    llp.width=MATCH_SPACE;
                                }
                            }
                        }
                    }else{
                        if(parentAlignType==STRETCH){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                if(ite.getySpan().equalsIgnoreCase("FIT")){
                                    llp.height=MATCH_SPACE;
                                }
                            } else if(parentLayoutType==LinearLayout.VERTICAL){
                                if(ite.getxSpan().equalsIgnoreCase("FIT")){
                                    llp.width=MATCH_SPACE;
                                }
                            }
                        }
                    }
                    parentView.addView(btn, llp);
                }else if(parentAdapterType.equalsIgnoreCase("fix")){
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            w, h);
                    rlp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getyLocation()) + pic_margin_top));
                    rlp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getxLocation()) + pic_margin_left));
                    rlp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    rlp.rightMargin = dip2px(this.context, (pic_margin_right));
                    parentView.addView(btn, rlp);
                }
            }
            //3.分隔线
            else if(children.get(i).getType().equalsIgnoreCase("line")){
                // A line runs between two grid points: equal x values make it vertical and equal y
                // values make it horizontal. Its thickness is a raw 2 that does not go through
                // dip2px. Its length is the distance between the points times columnWidth, clamped
                // at 0; for example, y from 1 to 4 with columnWidth 28 gives 84 before conversion.
                // If neither pair is equal, both sizes stay 0.
                BoxItem ite = (BoxItem)children.get(i);
                float pic_margin_top = this.parseMargin(ite.getPaddingTop());
                float pic_margin_left = this.parseMargin(ite.getPaddingLeft());
                float pic_margin_bottom = this.parseMargin(ite.getPaddingDown());
                float pic_margin_right = this.parseMargin(ite.getPaddingRight());
                int w = 0;
                int h = 0;
                StyledLine looplv=new StyledLine(this.context);
                // All four coordinates must parse as numbers; an empty end value throws and
                // abandons the bind.
                if(Float.parseFloat(ite.getxLocationEnd())-Float.parseFloat(ite.getxLocation())==0){
                    h=Math.max(0, dip2px(this.context, (columnWidth *
                            (Float.parseFloat(ite.getyLocationEnd())-Float.parseFloat(ite.getyLocation())) - pic_margin_top - pic_margin_bottom)));
                    w=2;
                    looplv.setOrientation(1);
                }else if(Float.parseFloat(ite.getyLocationEnd())-Float.parseFloat(ite.getyLocation())==0){
                    w=Math.max(0, dip2px(this.context, (columnWidth *
                            (Float.parseFloat(ite.getxLocationEnd())-Float.parseFloat(ite.getxLocation())) - pic_margin_left - pic_margin_right)));
                    h=2;
                    looplv.setOrientation(2);
                }
                if(!TextUtils.isEmpty(ite.getColor())){
                    looplv.setColor(Color.parseColor(ite.getColor()));
                }
                // Only "stock" and "dot" change the style. "dot" also sets a fixed color,
                // replacing any item color applied just above.
                if(!TextUtils.isEmpty(ite.getLineSyle())){
                    if(ite.getLineSyle().equalsIgnoreCase("stock")){
                        looplv.setStyle(4);
                    }else if(ite.getLineSyle().equalsIgnoreCase("dot")){
                        looplv.setStyle(3);
                        looplv.setColor(Color.parseColor("#999999"));
                    }
                }


                // Lines get no align handling, no actions and no long-click listener.
                if(parentAdapterType.equalsIgnoreCase("flex")){
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w,  h);
                    llp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getyLocation()) + pic_margin_top));
                    llp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getxLocation()) + pic_margin_left));
                    llp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    llp.rightMargin = dip2px(this.context, (pic_margin_right));
                    parentView.addView(looplv,llp);
                }else if(parentAdapterType.equalsIgnoreCase("fix")){
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w,  h);
                    rlp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getyLocation()) + pic_margin_top));
                    rlp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getxLocation()) + pic_margin_left));
                    rlp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    rlp.rightMargin = dip2px(this.context, (pic_margin_right));
                    parentView.addView(looplv,rlp);
                }
            }
            //4.图片
            else if(children.get(i).getType().equalsIgnoreCase("img")){
                // Unlike labels and buttons, images and nested containers convert paddings with
                // parseEmValue(..., false), which multiplies by columnWidth. For example, "0.5em"
                // with columnWidth 28 gives 14, which is subtracted from the size and added to the
                // leading margin.
                BoxItem ite = (BoxItem)children.get(i);
                float pic_margin_top = this.parseEmValue(ite.getPaddingTop(),false);
                float pic_margin_left = this.parseEmValue(ite.getPaddingLeft(),false);
                float pic_margin_bottom = this.parseEmValue(ite.getPaddingDown(),false);
                float pic_margin_right = this.parseEmValue(ite.getPaddingRight(),false);

                int w = WRAP_SPACE;
                int h = WRAP_SPACE;
                if (ite.getxSpan().equalsIgnoreCase("FIT")) {
                    h = dip2px(this.context, (columnWidth * Float.parseFloat(ite.getySpan()) - pic_margin_bottom - pic_margin_top));
                } else if (ite.getySpan().equalsIgnoreCase("FIT")) {
                    w = dip2px(this.context, (columnWidth * Float.parseFloat(ite.getxSpan()) - pic_margin_right - pic_margin_left));
                } else {
                    w = dip2px(this.context, (columnWidth * Float.parseFloat(ite.getxSpan()) - pic_margin_right - pic_margin_left));
                    h = dip2px(this.context, (columnWidth * Float.parseFloat(ite.getySpan()) - pic_margin_bottom - pic_margin_top));
                }

                WXNetworkImageView iv = new WXNetworkImageView(this.context);
                if(!TextUtils.isEmpty(ite.getBgColor())){
                    iv.setBackgroundColor(Color.parseColor(ite.getBgColor()));
                }
                // Render codes map to scale types; without a code the view keeps its default scale
                // type.
                if(!TextUtils.isEmpty(ite.getImageRender()))
                {
                    if(ite.getImageRender().equalsIgnoreCase("fill")){
                        // fill stretches the image to both sides; al crops it centered; at fits it
                        // inside, centered; ct centers it without scaling.
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    else if(ite.getImageRender().equalsIgnoreCase("al")){
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    else if(ite.getImageRender().equalsIgnoreCase("at")){
                        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    else if(ite.getImageRender().equalsIgnoreCase("ct")){
                        iv.setScaleType(ImageView.ScaleType.CENTER);
                    }
                }
                // Images inherit the enclosing box's actions in the same way as labels and
                // buttons.
                List<String>itemActions=collectActions(ite.getAction(),actions);
                if(itemActions!=null && itemActions.size()>0){
                    setActionTags(iv, itemActions);
                    iv.setOnClickListener(actionClickListener);
                }
                if (longClickListener != null) {
                    iv.setOnLongClickListener(longClickListener);
                    iv.setTag(position);
                }

                if(parentAdapterType.equalsIgnoreCase("flex")){
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
                    llp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getyLocation()) + pic_margin_top));
                    llp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getxLocation()) + pic_margin_left));
                    llp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    llp.rightMargin = dip2px(this.context, (pic_margin_right));
                    // 判断对齐属性，如果没有类型，则使用同样的alignType
                    if(!TextUtils.isEmpty(ite.getAlign())){
                        if(ite.getAlign().equalsIgnoreCase("fs")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity= Gravity.TOP;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity= Gravity.LEFT;
                            }
                        }else if(ite.getAlign().equalsIgnoreCase("fe")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.BOTTOM;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.RIGHT;
                            }
                        }else if(ite.getAlign().equalsIgnoreCase("ct")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.CENTER_VERTICAL;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.CENTER_HORIZONTAL;
                            }
                        }else if(ite.getAlign().equalsIgnoreCase("st")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                if(ite.getySpan().equalsIgnoreCase("FIT")){
                                    llp.height=MATCH_SPACE;
                                }
                            } else if(parentLayoutType==LinearLayout.VERTICAL){
                                if(ite.getxSpan().equalsIgnoreCase("FIT")){
                                    llp.width=MATCH_SPACE;
                                }
                            }
                        }
                    }else{
                        if(parentAlignType==STRETCH){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                if(ite.getySpan().equalsIgnoreCase("FIT")){
                                    llp.height=MATCH_SPACE;
                                }
                            } else if(parentLayoutType==LinearLayout.VERTICAL){
                                if(ite.getxSpan().equalsIgnoreCase("FIT")){
                                    llp.width=MATCH_SPACE;
                                }
                            }
                        }
                    }
                    parentView.addView(iv, llp);
                    // Loading starts after the view is attached; an empty content string means no
                    // request is made.
                    if(!TextUtils.isEmpty(ite.getContent())){
                        loadImage(iv,ite.getContent());
                    }
                }else if(parentAdapterType.equalsIgnoreCase("fix")){
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
                    rlp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getyLocation()) + pic_margin_top));
                    rlp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(ite.getxLocation()) + pic_margin_left));
                    rlp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    rlp.rightMargin = dip2px(this.context, (pic_margin_right));
                    // The fix-parent branch mirrors the flex one: attach first, then load.
                    parentView.addView(iv, rlp);
                    if(!TextUtils.isEmpty(ite.getContent())){
                        loadImage(iv,ite.getContent());
                    }
                }
            }
            //5.fix容器
            else if(children.get(i).getType().equalsIgnoreCase("fix")){
                // A nested fix container is a RelativeLayout. Its children are built by a
                // recursive call with FIXED_LAYOUT, so spacing and alignment values from an outer
                // flex parent do not reach them.
                Box bo = children.get(i);
                float pic_margin_top = this.parseEmValue(bo.getPaddingTop(),false);
                float pic_margin_left = this.parseEmValue(bo.getPaddingLeft(),false);
                float pic_margin_bottom = this.parseEmValue(bo.getPaddingDown(),false);
                float pic_margin_right = this.parseEmValue(bo.getPaddingRight(),false);

                int w = WRAP_SPACE;
                int h = WRAP_SPACE;
                if (bo.getxSpan().equalsIgnoreCase("FIT")) {
                    h = dip2px(this.context, (columnWidth * Float.parseFloat(bo.getySpan()) - pic_margin_bottom - pic_margin_top));
                } else if (bo.getySpan().equalsIgnoreCase("FIT")) {
                    w = dip2px(this.context, (columnWidth * Float.parseFloat(bo.getxSpan()) - pic_margin_right - pic_margin_left));
                } else {
                    w = dip2px(this.context, (columnWidth * Float.parseFloat(bo.getxSpan()) - pic_margin_right - pic_margin_left));
                    h = dip2px(this.context, (columnWidth * Float.parseFloat(bo.getySpan()) - pic_margin_bottom - pic_margin_top));
                }

                RelativeLayout relative = new RelativeLayout(this.context);
                if(!TextUtils.isEmpty(bo.getBgColor())){
                    // Nested containers use a flat background color, not the rounded shape used
                    // for root boxes.
                    relative.setBackgroundColor(Color.parseColor(bo.getBgColor()));
                }

                List<String>itemActions=collectActions(bo.getAction(), actions);
                if(itemActions!=null&&itemActions.size()>0){
                    setActionTags(relative, itemActions);
                    relative.setOnClickListener(actionClickListener);
                }
                if (longClickListener != null) {
                    relative.setOnLongClickListener(longClickListener);
                    // Integer.valueOf gives the same boxed position that autoboxing produces in
                    // the other branches.
                    relative.setTag(Integer.valueOf(position));
                }

                if(parentAdapterType.equalsIgnoreCase("flex")){
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
                    llp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(bo.getyLocation()) + pic_margin_top));
                    llp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(bo.getxLocation()) + pic_margin_left));
                    llp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    llp.rightMargin = dip2px(this.context, (pic_margin_right));
                    // 判断对齐属性，如果没有类型，则使用同样的alignType
                    if(!TextUtils.isEmpty(bo.getAlign())){
                        if(bo.getAlign().equalsIgnoreCase("fs")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.TOP;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.LEFT;
                            }
                        }else if(bo.getAlign().equalsIgnoreCase("fe")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.BOTTOM;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.RIGHT;
                            }
                        }else if(bo.getAlign().equalsIgnoreCase("ct")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.CENTER_VERTICAL;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.CENTER_HORIZONTAL;
                            }
                        }else if(bo.getAlign().equalsIgnoreCase("st")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                if(bo.getySpan().equalsIgnoreCase("FIT")){
                                    llp.height=MATCH_SPACE;
                                }
                            } else if(parentLayoutType==LinearLayout.VERTICAL){
                                if(bo.getxSpan().equalsIgnoreCase("FIT")){
                                    llp.width=MATCH_SPACE;
                                }
                            }
                        }
                    }else{
                        if(parentAlignType==STRETCH){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                if(bo.getySpan().equalsIgnoreCase("FIT")){
                                    llp.height=MATCH_SPACE;
                                }
                            } else if(parentLayoutType==LinearLayout.VERTICAL){
                                if(bo.getxSpan().equalsIgnoreCase("FIT")){
                                    llp.width=MATCH_SPACE;
                                }
                            }
                        }
                    }

                    // The container's own actions are handed down, so each of its children merges
                    // them with their own.
                    if (bo.getChildrenItem() != null && bo.getChildrenItem().size()>0) {
                        this.addChildViews(relative, bo.getChildrenItem(),FIXED_LAYOUT , FIXED_LAYOUT, FIXED_LAYOUT, "fix", bo.getAction(), position);
                    }

                    // Children are built before the container is attached, so a failure inside
                    // leaves the container detached.
                    parentView.addView(relative, llp);
                }else if(parentAdapterType.equalsIgnoreCase("fix")){
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
                    rlp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(bo.getyLocation()) + pic_margin_top));
                    rlp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(bo.getxLocation()) + pic_margin_left));
                    rlp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    rlp.rightMargin = dip2px(this.context, (pic_margin_right));
                    relative.setLayoutParams(rlp);

                    if (bo.getChildrenItem() != null && bo.getChildrenItem().size()>0) {
                        this.addChildViews(relative, bo.getChildrenItem(),FIXED_LAYOUT , FIXED_LAYOUT, FIXED_LAYOUT, "fix", bo.getAction(), position);
                    }

                    parentView.addView(relative, rlp);
                }
            }
            //6.flex容器
            else if(children.get(i).getType().equalsIgnoreCase("flex")){
                // A nested flex container is a LinearLayout. Its own justify and align values
                // drive gravity and spacers for its children, independent of the parent's.
                Box bo = children.get(i);
                float pic_margin_top = this.parseEmValue(bo.getPaddingTop(),false);
                float pic_margin_left = this.parseEmValue(bo.getPaddingLeft(),false);
                float pic_margin_bottom = this.parseEmValue(bo.getPaddingDown(),false);
                float pic_margin_right = this.parseEmValue(bo.getPaddingRight(),false);

                int w = WRAP_SPACE;
                int h = WRAP_SPACE;
                if (bo.getxSpan().equalsIgnoreCase("FIT")) {
                    h = dip2px(this.context, (columnWidth * Float.parseFloat(bo.getySpan()) - pic_margin_bottom - pic_margin_top));
                } else if (bo.getySpan().equalsIgnoreCase("FIT")) {
                    w = dip2px(this.context, (columnWidth * Float.parseFloat(bo.getxSpan()) - pic_margin_right - pic_margin_left));
                } else {
                    w = dip2px(this.context, (columnWidth * Float.parseFloat(bo.getxSpan()) - pic_margin_right - pic_margin_left));
                    h = dip2px(this.context, (columnWidth * Float.parseFloat(bo.getySpan()) - pic_margin_bottom - pic_margin_top));
                }

                LinearLayout linear = new LinearLayout(this.context);
                // The literal is on the left, so a null direction matches neither case and the
                // horizontal default stays.
                if("row".equalsIgnoreCase(bo.getFlexDirection())){
                    linear.setOrientation(LinearLayout.HORIZONTAL);
                }else if("column".equalsIgnoreCase(bo.getFlexDirection())){
                    linear.setOrientation(LinearLayout.VERTICAL);
                }

                //设置对齐方式
                int justifyGravity = justifyGravity(bo.getJustifyContent(),linear.getOrientation());
                int alignGravity = alignGravity(bo.getAlignItems(),linear.getOrientation());
                // Same gravity combination as the root flex box.
                if(justifyGravity==WRAP_SPACE||justifyGravity==MATCH_SPACE){
                    if(alignGravity!=STRETCH){
                        linear.setGravity(alignGravity);
                    }
                }else{
                    if(alignGravity!=STRETCH){
                        linear.setGravity(justifyGravity|alignGravity);
                    }else{
                        linear.setGravity(justifyGravity);
                    }
                }
                if(!TextUtils.isEmpty(bo.getBgColor())){
                    linear.setBackgroundColor(Color.parseColor(bo.getBgColor()));
                }

                List<String>itemActions=collectActions(bo.getAction(),actions);
                if(itemActions!=null&&itemActions.size()>0){
                    setActionTags(linear, itemActions);
                    linear.setOnClickListener(actionClickListener);
                }
                if (longClickListener != null) {
                    linear.setOnLongClickListener(longClickListener);
                    linear.setTag(Integer.valueOf(position));
                }

                if(parentAdapterType.equalsIgnoreCase("flex")){
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
                    llp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(bo.getyLocation()) + pic_margin_top));
                    llp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(bo.getxLocation()) + pic_margin_left));
                    llp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    llp.rightMargin = dip2px(this.context, (pic_margin_right));
                    // 判断对齐属性，如果没有类型，则使用同样的alignType
                    if(!TextUtils.isEmpty(bo.getAlign())){
                        if(bo.getAlign().equalsIgnoreCase("fs")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.TOP;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.LEFT;
                            }
                        }else if(bo.getAlign().equalsIgnoreCase("fe")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.BOTTOM;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.RIGHT;
                            }
                        }else if(bo.getAlign().equalsIgnoreCase("ct")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                llp.gravity=Gravity.CENTER_VERTICAL;
                            }else if(parentLayoutType==LinearLayout.VERTICAL){
                                llp.gravity=Gravity.CENTER_HORIZONTAL;
                            }
                        }else if(bo.getAlign().equalsIgnoreCase("st")){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                if(bo.getySpan().equalsIgnoreCase("FIT")){
                                    llp.height=MATCH_SPACE;
                                }
                            } else if(parentLayoutType==LinearLayout.VERTICAL){
                                if(bo.getxSpan().equalsIgnoreCase("FIT")){
                                    llp.width=MATCH_SPACE;
                                }
                            }
                        }
                    }else{
                        if(parentAlignType==STRETCH){
                            if(parentLayoutType==LinearLayout.HORIZONTAL){
                                if(bo.getySpan().equalsIgnoreCase("FIT")){
                                    llp.height=MATCH_SPACE;
                                }
                            } else if(parentLayoutType==LinearLayout.VERTICAL){
                                if(bo.getxSpan().equalsIgnoreCase("FIT")){
                                    llp.width=MATCH_SPACE;
                                }
                            }
                        }
                    }

                    if (bo.getChildrenItem() != null && bo.getChildrenItem().size()>0) {
                        // Recurses in flex mode with this container's orientation. The flex-parent
                        // and fix-parent branches pass the same values.
                        this.addChildViews(linear, bo.getChildrenItem(), justifyGravity, alignGravity, linear.getOrientation(), "flex", bo.getAction(), position);
                    }

                    parentView.addView(linear, llp);

                }else if(parentAdapterType.equalsIgnoreCase("fix")){
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
                    rlp.topMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(bo.getyLocation()) + pic_margin_top));
                    rlp.leftMargin = dip2px(this.context, (columnWidth
                            * Float.parseFloat(bo.getxLocation()) + pic_margin_left));
                    rlp.bottomMargin = dip2px(this.context, (pic_margin_bottom));
                    rlp.rightMargin = dip2px(this.context, (pic_margin_right));
                    if (bo.getChildrenItem() != null && bo.getChildrenItem().size()>0) {
                        this.addChildViews(linear, bo.getChildrenItem(), justifyGravity, alignGravity, linear.getOrientation(), "flex", bo.getAction(), position);
                    }

                    parentView.addView(linear, rlp);
                }
            }


            // 添加子元素后部的view
            if (parenJustifypType==WRAP_SPACE||parenJustifypType==MATCH_SPACE)	//不处理在 FIX 的情况
            {
                // After each child, space-around always adds a trailing spacer, and space-between
                // adds one except after the last child. With three children under "sb" the order
                // is child, spacer, child, spacer, child, so the free space splits into two equal
                // inner gaps.
                if(parentAdapterType.equalsIgnoreCase("flex"))
                {
                    if(i!=children.size()-1||parenJustifypType!=MATCH_SPACE)
                    {
                        View frontView=new View(this.context);
                        if(parentLayoutType==LinearLayout.HORIZONTAL)
                        {
                            LinearLayout.LayoutParams lineLp=new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.MATCH_PARENT);
                            lineLp.weight=1;
                            parentView.addView(frontView, lineLp);
                        }
                        else if(parentLayoutType==LinearLayout.VERTICAL)
                        {
                            LinearLayout.LayoutParams lineLp=new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
                            lineLp.weight=1;
                            parentView.addView(frontView, lineLp);
                        }
                    }
                }
            }
        }

    }

    /**
     * 分析justifyType
     */
    private int justifyGravity(String justifyType, int layoutType){
        // Maps a justify code to gravity along the main axis. "fs", "fe" and "ct" give start, end
        // or center on the axis the orientation names, and "sa" and "sb" return the space
        // sentinels. Empty or unknown codes give 0, meaning no gravity; a layoutType matching
        // neither orientation also turns "fs", "fe" and "ct" into 0.
        int justifyGravity = 0;
        if(!TextUtils.isEmpty(justifyType)){
            if(justifyType.equalsIgnoreCase("fs")){
                if(layoutType==LinearLayout.HORIZONTAL){
                    justifyGravity=Gravity.LEFT;
                }else if(layoutType==LinearLayout.VERTICAL){
                    justifyGravity=Gravity.TOP;
                }
            }else if(justifyType.equalsIgnoreCase("fe")){
                if(layoutType==LinearLayout.HORIZONTAL){
                    justifyGravity=Gravity.RIGHT;
                }else if(layoutType==LinearLayout.VERTICAL){
                    justifyGravity=Gravity.BOTTOM;
                }
            }else if(justifyType.equalsIgnoreCase("ct")){
                if(layoutType== LinearLayout.HORIZONTAL){
                    justifyGravity=Gravity.CENTER_HORIZONTAL;
                }
                else if(layoutType==LinearLayout.VERTICAL){
                    justifyGravity=Gravity.CENTER_VERTICAL;
                }
            }else if(justifyType.equalsIgnoreCase("sa")){
                // The sentinels -2 and -1 cannot collide with the positive Gravity constants, so
                // callers tell them apart by equality.
                justifyGravity=WRAP_SPACE;
            }else if(justifyType.equalsIgnoreCase("sb")){
                justifyGravity=MATCH_SPACE;
            }
        }
        return justifyGravity;
    }

    /**
     * 分析alignGravity
     */
    private int alignGravity(String alignType, int layoutType){
        // Same idea on the cross axis: in a row "fs" is TOP and "fe" BOTTOM, and in a column they
        // are LEFT and RIGHT. "st" returns STRETCH; empty or unknown codes return 0.
        int gravity=0;
        if(!TextUtils.isEmpty(alignType)){
            if(alignType.equalsIgnoreCase("fs")){
                if(layoutType==LinearLayout.HORIZONTAL){
                    gravity=Gravity.TOP;
                }else if(layoutType==LinearLayout.VERTICAL){
                    gravity=Gravity.LEFT;
                }
            }else if(alignType.equalsIgnoreCase("fe")){
                if(layoutType==LinearLayout.HORIZONTAL){
                    gravity=Gravity.BOTTOM;
                }else if(layoutType== LinearLayout.VERTICAL){
                    gravity=Gravity.RIGHT;
                }
            }else if(alignType.equalsIgnoreCase("ct")){
                if(layoutType==LinearLayout.HORIZONTAL){
                    gravity=Gravity.CENTER_VERTICAL;
                }else if(layoutType==LinearLayout.VERTICAL){
                    gravity=Gravity.CENTER_HORIZONTAL;
                }
            }else if(alignType.equalsIgnoreCase("st")){
                gravity=STRETCH;
            }
        }
        return gravity;
    }

    /**
     * Always passes true, so any parsable input yields 0. The string is still parsed, so a
     * non-numeric value throws NumberFormatException.
     */
    private float parseMargin(String paddingStr) {
        return parseEmValue(paddingStr,true);

    }

    /**
     * 解析em值
     * @param directCalculate 为true时返回0，否则返回em值乘以columnWidth
     */
    private float parseEmValue(String paddingStr, boolean directCalculate) {
        // Accepts a number with or without a trailing "em"; the text before the last "em" is
        // parsed, so "1.5em" gives 1.5. Null or empty input counts as 0.
        float paddingEm = 0;
        if (!TextUtils.isEmpty(paddingStr)) {
            int emPos = paddingStr.lastIndexOf("em");
            if (emPos != -1) {
                // Float.parseFloat ignores surrounding whitespace but rejects any other suffix,
                // such as "px", by throwing.
                paddingEm = Float.parseFloat(paddingStr.substring(0,emPos));
            } else {
                paddingEm = Float.parseFloat(paddingStr);
            }
        }
        // With false, the em count is scaled to grid units: 1.5 with columnWidth 28 gives 42. With
        // true, the parsed value is discarded and 0 is returned.
        if(!directCalculate){
            return paddingEm*columnWidth;
        }else{
            return 0;
        }
    }

    /**
     * Hides both send-state indicators first so a recycled row starts clean. It then shows the
     * retry view for own messages in init state and the progress view for own messages still
     * sending.
     */
    private void bindSendState(AvatarLoader avatarLoader, ViewHolder holder, TemplateMessage message, String curUserId) {
        //布局方向说明(左右，上下)
        String layout=message.getLayout();
        if(!TextUtils.isEmpty(layout)&&layout.equalsIgnoreCase("side")){
        }
        holder.sendStateView.setVisibility(View.GONE);
        holder.sendStateProgress.setVisibility(View.GONE);
        //发送者
        if (TextUtils.equals(curUserId, message.getAuthorId())) {
            //不显示右侧头像
            holder.rightHead.setVisibility(View.GONE);
            // Same background resource as the received-message branch.
            holder.contentLayout.setBackgroundResource(AppContext.getIdByName("drawable", "aliwx_weitao_msg_bg"));
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            // Both calls set the BELOW rule, so the second replaces the first and the content is
            // anchored below right_head.
            contentParams.addRule(RelativeLayout.BELOW,AppContext.getIdByName("id", "left_head"));
            contentParams.addRule(RelativeLayout.BELOW,AppContext.getIdByName("id", "right_head"));
            // Only init and sending show an indicator; in other states both stay hidden.
            if(message.getHasSend() == YWMessageType.SendState.init){
                //待发送
                holder.sendStateView.setVisibility(View.VISIBLE);
            }else if(message.getHasSend()== YWMessageType.SendState.sending){
                //发送中
                holder.sendStateProgress.setVisibility(View.VISIBLE);
            }
        } else {//接收者
            //不显示左侧头像
            holder.leftHead.setVisibility(View.GONE);
            // Received messages hide both avatars.
            holder.contentLayout.setBackgroundResource(AppContext.getIdByName("drawable", "aliwx_weitao_msg_bg"));
            //不显示右侧头像
            holder.rightHead.setVisibility(View.GONE);
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            contentParams.addRule(RelativeLayout.BELOW,AppContext.getIdByName("id", "left_head"));
            contentParams.addRule(RelativeLayout.BELOW,AppContext.getIdByName("id","right_head"));

        }
    }

    /**
     * Reuses convertView only if its tag is this adapter's ViewHolder; otherwise a new row is
     * inflated. Returns null when position is negative or past the end, so callers must handle a
     * missing view.
     */
    public View getView(int position, View convertView, ViewGroup parent, AvatarLoader avatarLoader) {
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = createView();
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            return null;
        }

        if (messages == null || position < 0 || position >= messages.size()) {
            return null;
        }
        // The boolean from bindView is ignored, and the row is returned even when nothing
        // template-specific was drawn.
        bindView(convertView, position, avatarLoader);
        return convertView;
    }

    /**根据服务端文本大小返回客户端字体大小*/
    public float textSizeOf(String textsize){
        // Codes are case-insensitive: xl 26, l 22, m 18, s 14, xs 10. Null, empty or unknown codes
        // fall back to 14.
        if(!TextUtils.isEmpty(textsize)){
            if(textsize.equalsIgnoreCase("xl")){
                return 26;
            }
            else if(textsize.equalsIgnoreCase("l")){
                return 22;
            }
            else if(textsize.equalsIgnoreCase("m")){
                return 18;
            }
            else if(textsize.equalsIgnoreCase("s")){
                return 14;
            }
            else if(textsize.equalsIgnoreCase("xs")){
                return 10;
            }
        }
        return 14;
    }

    private void setActionTags(View v, List<String> actions) {
        // actionClickListener reads the list back under this same key. A keyed tag needs an id
        // resolved from resources, which getIdByName provides.
        v.setTag(AppContext.getIdByName("id", "template_item_action"), actions);
    }

    /**
     * 收集所有的action
     */
    private List<String> collectActions(String[]... actions) {
        // Concatenates every non-null array in argument order and drops null or empty strings. It
        // never returns null: input with no usable strings gives an empty list, which callers
        // treat as no actions.
        List<String> actionList = new ArrayList<String>();
        if (actions != null) {
            for (String[] curActions : actions) {
                if (curActions != null && curActions.length > 0) {
                    for (String ac : curActions) {
                        // Empty strings are skipped, so they never reach ActionHelper.
                        if (!TextUtils.isEmpty(ac)) {
                            actionList.add(ac);
                        }
                    }
                }
            }
        }
        return actionList;
    }

    private void loadImage(WXNetworkImageView imageView,String url) {
        // Enables the view, starts loading the URL through the shared imageLoader, and sets
        // drawables for the default and error states.
        imageView.setEnable(true);
        imageView.setImageUrl(url, imageLoader);
        imageView.setDefaultImageResId(AppContext.getIdByName("drawable", "aliwx_wq_common_grey_btn_bg"));
        imageView.setErrorImageResId(AppContext.getIdByName("drawable", "aliwxwq_common_grey_btn_bg"));
    }

    /**测量文本高度*/
    public int measureTextHeight(float size)
    {
        // Measures one line for a pixel text size using a default Paint: ceil(descent - top) plus
        // 2 pixels. For example, 37.3 becomes 38 + 2 = 40. The default typeface is used, so bold
        // or custom fonts on the TextView do not change the result.
        Paint pt=new Paint();
        pt.setTextSize(size);
        Paint.FontMetrics fmt=pt.getFontMetrics();
        return (int) Math.ceil(fmt.descent - fmt.top)+2;

    }

    /**
     * Caches the row's child views, found once in createView, so bindView avoids repeated lookups.
     */
    private class ViewHolder {
        protected TextView timeView;
        protected ImageView lineView;

        protected WXNetworkImageView leftHead;
        protected WXNetworkImageView rightHead;

        protected RelativeLayout contentLayout;

        /**
         * Retry view, shown for own messages in init state.
         */
        public View sendStateView;
        /**
         * Progress view, shown for own messages while they are sending.
         */
        public View sendStateProgress;
        protected TextView leftName;
        /**
         * Sender label, filled from the template's from value.
         */
        private TextView leftFrom;
    }
}
