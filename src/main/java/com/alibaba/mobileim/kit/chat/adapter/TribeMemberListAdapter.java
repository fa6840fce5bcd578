/*
 * Backs a flat, unsectioned list of tribe members for SelectTribeMemberActivity. getView reuses
 * rows through ContactViewHolder, fills TribeMember rows with name, avatar and a selection box,
 * and attaches click handling to the avatar. The AvatarLoader is given this adapter, and its load
 * mode follows setSelectMode; loadImages asks it to flush queued avatar loads.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.contact.TribeMember;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.kit.chat.SelectTribeMemberActivity;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.util.List;

public class TribeMemberListAdapter extends ChatAdapter implements View.OnClickListener {
    /**
     * Held by reference, not copied; a null list makes the adapter report zero rows.
     */
    private List<Contact> contacts;
    private LayoutInflater inflater;
    private AvatarLoader imageLoader;
    
    private SelectTribeMemberActivity activity;

    /**
     * Stored here and also passed on to the AvatarLoader at once in setSelectMode.
     */
    private int selectMode;

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public static class ContactViewHolder {
        public ImageView headView;
        public CheckBox selectBox;
        public TextView titleView;
        public TextView selectNameView;
    }

    @Override
    public int getCount() {
        if (contacts != null) {
            return contacts.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (contacts != null) {
            return contacts.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder tag;
        // Only a fresh row is inflated and has its views looked up; a recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtil.getIdentifier(activity, "layout",
                    "aliwx_tribe_member_item"), parent,false);
            tag = new ContactViewHolder();

            tag.headView = (ImageView) convertView
                    .findViewById(ResourceUtil.getIdentifier(activity, "id", "aliwx_head"));
            tag.selectBox = (CheckBox) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "aliwx_select_box"));
            tag.titleView = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "aliwx_title"));
            tag.selectNameView = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(activity, "id", "aliwx_select_name"));

            convertView.setTag(tag);
        } else {
            tag = (ContactViewHolder) convertView.getTag();
        }

        if (contacts != null) {
            Contact contact = contacts.get(position);
            String titleName = contact.getShowName();
            // The contact is stored on the avatar under the aliwx_select_name id key, which is how
            // onClick gets the row's contact back.
            tag.headView.setTag(ResourceUtil.getIdentifier(activity,"id","aliwx_select_name"), contact);
            
            // Only TribeMember entries are filled in; a recycled row keeps its previous content
            // for any other Contact type.
            if (contact != null && contact instanceof TribeMember) {
                TribeMember tribeMember = (TribeMember) contact;

                tag.headView.setVisibility(View.VISIBLE);
                // The section title view in the shared row layout is always hidden here, since
                // this list has no sections.
                tag.titleView.setVisibility(View.GONE);

                tag.headView.setTag(ResourceUtil.getIdentifier(activity, "id", "head"), Integer.valueOf(position));
                // The checkbox only mirrors tribeMember.isSelected(); nothing in this adapter
                // changes that flag.
                if (activity.isMultiSelect()) {
                    if (tribeMember.isSelected()) {
                        tag.selectBox.setChecked(true);
                    } else {
                        tag.selectBox.setChecked(false);
                    }
                    tag.selectBox.setVisibility(View.VISIBLE);
                } else {
                    tag.selectBox.setVisibility(View.GONE);
                }

                // The last argument passed to loadAvatar is true for every row.
                imageLoader.loadAvatar(tag.headView, tribeMember.getUserId(),
                                tribeMember.getAvatarUrl(), true);

                tag.selectNameView.setText(titleName);
                tag.selectNameView.setVisibility(View.VISIBLE);

                tag.headView.setOnClickListener(this);
            }
        }
        return convertView;
    }

    public TribeMemberListAdapter(SelectTribeMemberActivity activity, List<Contact> contacts) {
        this.contacts = contacts;

        this.activity = activity;
        // The inflater comes from the activity's system service, so rows inflate with the
        // activity's context.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inflater = inflater;
        // The loader gets this adapter as well as the activity.
        imageLoader = new AvatarLoader(activity, this);
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        // The new mode takes effect in the loader right away, before the next loadImages call.
        imageLoader.setLoadMode(selectMode);
    }

    @Override
    public void loadImages() {
        imageLoader.flushPending();
    }

    /**
     * Reads the contact stored on the avatar, then checks that the view is the avatar and carries
     * an Integer row position under the aliwx_head key.
     */
    @Override
    public void onClick(View v) {
        Contact contact = (Contact) v.getTag(ResourceUtil.getIdentifier(activity,"id","aliwx_select_name"));
        if (v.getId() == ResourceUtil.getIdentifier(activity, "id", "aliwx_head") && v.getTag(ResourceUtil.getIdentifier(activity, "id", "aliwx_head")) instanceof Integer) {
            int position = (Integer) v.getTag(ResourceUtil.getIdentifier(activity, "id", "aliwx_head"));
        }
    }
}
