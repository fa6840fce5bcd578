/*
 * Backs the alphabetically sectioned tribe member list for SelectTribeMemberActivity. A
 * ContactSectionIndexer built over the same list object answers the SectionIndexer calls, and
 * getView uses it to show a letter header on the first row of each section and to hide the divider
 * before the next one. After the list changes in place, reloadSections must be called before the
 * next layout pass, or the section tables stop matching the rows. Avatars load through an
 * AvatarLoader bound to this adapter.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.gingko.model.contact.TribeMember;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.kit.chat.SelectTribeMemberActivity;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.util.List;

public class TribeMemberSectionAdapter extends ChatAdapter implements
        View.OnClickListener, SectionIndexer {
    private List<TribeMember> contacts;
    private LayoutInflater inflater;
    private AvatarLoader imageLoader;

    private SelectTribeMemberActivity activity;
    private int selectMode;
    /**
     * Shares the contacts list instance, so reloadSections sees changes made to that list in
     * place.
     */
    private ContactSectionIndexer sectionIndexer;

    public static class TribeMemberViewHolder {
        public ImageView headView;
        public CheckBox selectBox;
        public TextView titleView;
        public TextView selectNameView;
        public View dividerLine;
    }
    
    public void reloadSections(){
        this.sectionIndexer.reload();
    }

    @Override
    public int getPositionForSection(int section) {
        return sectionIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer.getSections();
    }
    
    /**
     * Despite its name, this returns the section index of the letter, or -1 if it is absent;
     * turning it into a row index needs getPositionForSection.
     */
    public int getPositionForLetter(String letter) {
        return sectionIndexer.indexOfLetter(letter);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TribeMemberViewHolder tag;
        if (convertView == null) {
            // Inflated without a parent, so the row's root layout params are not applied.
            convertView = inflater.inflate(
                    ResourceUtil.getIdentifier(activity, "layout",
                            "aliwx_tribe_member_item"), null);
            tag = new TribeMemberViewHolder();

            tag.headView = (ImageView) convertView
                    .findViewById(ResourceUtil.getIdentifier(activity, "id", "aliwx_head"));
            tag.selectBox = (CheckBox) convertView
                    .findViewById(ResourceUtil.getIdentifier(activity, "id",
                            "aliwx_select_box"));
            // The click listener is set once, when the row is created, and stays on through
            // recycling.
            tag.headView.setOnClickListener(this);
            tag.titleView = (TextView) convertView
                    .findViewById(ResourceUtil.getIdentifier(activity, "id", "aliwx_title"));
            tag.selectNameView = (TextView) convertView
                    .findViewById(ResourceUtil.getIdentifier(activity, "id",
                            "aliwx_select_name"));
            tag.dividerLine = convertView.findViewById(ResourceUtil.getIdentifier(
                    activity, "id", "divider_line"));

            convertView.setTag(tag);
        } else {
            tag = (TribeMemberViewHolder) convertView.getTag();
        }

        if (contacts != null) {
            ContactInfo contact = contacts.get(position);
            if (contact != null) {
                // The cast is to TribeMember because the list holds only TribeMember entries.
                TribeMember tribeMember = (TribeMember) contact;
                String userNick = tribeMember.getShowName();

                final String nameFormat = "%1$s(%2$s)";
                int type = ChannelConfig.getAppType();
                // For app type 2, the row shows "nick(userId)", e.g. nick "Tom" and id "t01" give
                // "Tom(t01)". When the nick already equals the id, only the id is shown.
                if (type == 2) {
                    if (userNick.equals(tribeMember.getUserId())) {
                        tag.selectNameView.setText(userNick);
                    } else {
                        String title = String.format(nameFormat, tribeMember.getShowName(),
                                tribeMember.getUserId());
                        tag.selectNameView.setText(title);
                    }
                } else {
                    tag.selectNameView.setText(userNick);
                }

                tag.selectNameView.setVisibility(View.VISIBLE);
                // The row position is stored under the aliwx_head key, the key that onClick checks
                // for an Integer.
                tag.headView.setTag(ResourceUtil.getIdentifier(activity, "id", "aliwx_head"),
                        Integer.valueOf(position));
                imageLoader.loadAvatar(tag.headView, tribeMember.getUserId(),
                        tribeMember.getAvatarUrl(), true);

                // A row gets a header only if it is the first row of its section. With sections
                // starting at rows [0, 3], row 3 shows its letter and rows 1, 2 and 4 hide the
                // title.
                int section = getSectionForPosition(position);
                if (getPositionForSection(section) == position) {
                    String letter = (String) sectionIndexer.getSections()[section];
                    tag.titleView.setText(letter);
                    tag.titleView.setVisibility(View.VISIBLE);
                } else {
                    tag.titleView.setVisibility(View.GONE);
                }
                // The checkbox only mirrors tribeMember.isSelected(); this adapter never changes
                // that flag.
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

                // The divider is hidden when the next row opens a section, so the header there
                // separates the groups. For the last row, nextPosition equals the count, both
                // lookups return -1, and -1 never equals nextPosition, so the divider shows.
                int nextPosition = position + 1;
                if (getPositionForSection(getSectionForPosition(nextPosition)) == nextPosition) {
                    tag.dividerLine.setVisibility(View.GONE);
                } else {
                    tag.dividerLine.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    public TribeMemberSectionAdapter(SelectTribeMemberActivity activity,
            List<TribeMember> contacts) {
        this.contacts = contacts;
        this.activity = activity;
        // Sections are built here from the list as it is at construction time.
        sectionIndexer = new ContactSectionIndexer(contacts);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inflater = inflater;
        imageLoader = new AvatarLoader(activity, this);
    }

    @Override
    public void onClick(View v) {
        // The click only counts if it came from an avatar that has an Integer row position under
        // the aliwx_head key.
        if (v.getId() == ResourceUtil.getIdentifier(activity, "id", "aliwx_head")
                && v.getTag(ResourceUtil
                        .getIdentifier(activity, "id", "aliwx_head")) instanceof Integer) {
            int position = (Integer) v.getTag(ResourceUtil.getIdentifier(activity, "id",
                    "aliwx_head"));
        }
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        // Unlike the flat adapter, the mode reaches the AvatarLoader only at the next loadImages
        // call.
        this.selectMode = selectMode;
    }

    @Override
    public void loadImages() {
        // The stored mode is applied before the flush, so queued avatars load in the current mode.
        imageLoader.setLoadMode(selectMode);
        imageLoader.flushPending();
    }

}
