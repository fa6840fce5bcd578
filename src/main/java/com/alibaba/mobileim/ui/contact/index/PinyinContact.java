/*
 * Holds one contact of the index together with search strings derived from its nick name and user
 * id. computePinyin turns each character into its pinyin readings and builds every initials and
 * full-pinyin combination. It exposes them through getTags and getGroups as two index-aligned
 * arrays, which is the shape ContactFilter.filterInto needs. It also takes the first initial as
 * the sort label. Until computePinyin runs, the tags and groups are null, the label is "" and
 * isVisible is false. compareTo then orders contacts by that label and by nick name. Several
 * interface getters map onto the four constructor strings: alias serves as both key and user id.
 */
package com.alibaba.mobileim.ui.contact.index;

import android.text.TextUtils;

import com.alibaba.mobileim.contact.ContactBase;
import com.alibaba.mobileim.contact.ContactEntity;
import com.alibaba.mobileim.utility.AccountCache;
import com.alibaba.mobileim.gingko.model.contact.SearchableContact;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.PinyinUtil;

import java.text.Collator;
import java.util.ArrayList;

public class PinyinContact implements ContactBase, ContactEntity, SearchableContact, Comparable {
    /**
     * A single collator for the default locale, shared by all instances for label and nick name
     * ordering.
     */
    private static final Collator COLLATOR = Collator.getInstance();
    /**
     * Joins the combinations into initialsJoined and pinyinJoined.
     */
    public static final String SEPARATOR = "\r";
    public static final String DEFAULT_TAG = "a";
    /**
     * transient keeps this array out of Java serialization, while the joined string next to it is
     * kept.
     */
    protected transient String[] initials;
    public String initialsJoined;
    private String firstLetter = "";
    /**
     * Set by computePinyin from AppInitializer.isLetter on the label character.
     */
    private boolean letter;
    private String[] pinyins;
    private String pinyinJoined;
    private String alias = "";
    private String remark = "";
    private String account = "";
    private String name = "";
    private boolean lowPriority;
    private int sectionIndex = 0;
    private boolean selected;

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a PinyinContact throws ClassCastException.
        return compareByPinyin((PinyinContact) another);
    }

    @Override
    public Object getKey() {
        return getAlias();
    }

    public PinyinContact(String name, String alias, String account, String remark) {
        this.name = name;
        this.alias = alias;
        this.account = account;
        this.remark = remark;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Ordering: a null argument puts this first. Contacts whose label is a letter come before
     * those whose label is not. Ties fall to the collator on the label, then on the nick name,
     * with a null nick name last. For example, two letter contacts both labelled "z", one with a
     * null nick name, give 1 for the null one, so it sorts after.
     */
    public int compareByPinyin(PinyinContact o) {
        if (o == null) {
            return -1;
        } else if (this.isVisible() != o.isVisible()) {
            if (!this.isVisible()) {
                return 1;
            } else {
                return -1;
            }
        } else {
            int compare = COLLATOR.compare(this.getLabel(), o.getLabel());
            return compare != 0 ? compare : (this.getNickName() == null ?
                    (o.getNickName() == null ? 0 : 1) :
                    (o.getNickName() == null ? -1 : COLLATOR.compare(getNickName(), o.getNickName())));
        }
    }

    @Override
    public String[] getTags() {
        return this.initials;
    }

    @Override
    public String[] getGroups() {
        return this.pinyins;
    }

    @Override
    public boolean isLowPriority() {
        return this.lowPriority;
    }

    @Override
    public String getAccount() {
        return this.account;
    }

    public String getAlias() {
        return this.alias;
    }

    @Override
    public String getLabel() {
        return this.firstLetter;
    }

    @Override
    public boolean isVisible() {
        return this.letter;
    }

    @Override
    public String getUserId() {
        return this.alias;
    }

    @Override
    public String getAvatarUrl() {
        return this.remark;
    }

    @Override
    public String getSignature() {
        return this.account;
    }

    /** The app key whose user id prefix starts the contact's account; null when none is known. */
    @Override
    public String getAppKey() {
        return AccountCache.getAppKey(this.account);
    }

    @Override
    public String getNickName() {
        return this.name;
    }

    /**
     * Builds every combination of initials and full pinyin for the nick name and user id.
     */
    public void computePinyin() {
        // The user id is appended after a space, so its characters are also searched and join the
        // combinations.
        String nickName = this.getNickName() + " " + this.getUserId();
        if (!TextUtils.isEmpty(nickName)) {
            ArrayList initials = new ArrayList();
            ArrayList pinyin = new ArrayList();
            int size = nickName.length();

            for (int i = 0; i < size; ++i) {
                // A character with no readings leaves both lists untouched.
                ArrayList pinyins = PinyinUtil.getPinyins(nickName.charAt(i));
                if (pinyins != null && pinyins.size() > 0) {
                    int initialCount = initials.size();
                    ArrayList initialsBuffer = new ArrayList();
                    ArrayList pinyinBuffer = new ArrayList();
                    int pinyinCount = pinyins.size();

                    for (int j = 0; j < pinyinCount; ++j) {
                        String pinyin1 = (String) pinyins.get(j);
                        if (pinyin1 != null) {
                            // The first character with readings seeds the lists, one entry per
                            // reading.
                            if (initialCount == 0) {
                                initialsBuffer.add(String.valueOf(pinyin1.charAt(0)));
                                pinyinBuffer.add(pinyin1);
                            } else {
                                // Every existing prefix is extended by every reading, so the
                                // counts multiply: two prefixes and three readings give six
                                // entries, grouped by reading. The same k feeds both buffers,
                                // which keeps initials and pinyin at the same length and order.
                                for (int k = 0; k < initialCount; ++k) {
                                    try {
                                        String combined = initials.get(k) + String.valueOf(pinyin1.charAt(0));
                                        initialsBuffer.add(combined);
                                        combined = (String) pinyin.get(k) + pinyin1;
                                        pinyinBuffer.add(combined);
                                    } catch (OutOfMemoryError ignored) {
                                        ;
                                    }
                                }
                            }
                        }
                    }

                    // If every reading was null, the buffers are empty and the earlier
                    // combinations are kept.
                    if (initialsBuffer.size() > 0) {
                        initials.clear();
                        initials.addAll(initialsBuffer);
                        pinyin.clear();
                        pinyin.addAll(pinyinBuffer);
                    }
                }
            }

            this.pinyins = (String[]) pinyin.toArray(new String[0]);

            try {
                this.pinyinJoined = TextUtils.join(SEPARATOR, this.pinyins);
            } catch (OutOfMemoryError ignored) {
                ;
            }

            this.initials = (String[]) initials.toArray(new String[0]);

            try {
                this.initialsJoined = TextUtils.join(SEPARATOR, this.initials);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            // The label is the first character of the first combination. With no combinations, the
            // label stays "" and isVisible stays false.
            if (this.initials.length > 0 && !TextUtils.isEmpty(this.initials[0])) {
                char ch = this.initials[0].charAt(0);
                this.letter = AppInitializer.isLetter(ch);
                this.firstLetter = String.valueOf(ch);
            }
        }

    }

    /** A contact of the index carries no presence: shown as online (0). */
    @Override
    public int getOnlineStatus() {
        return 0;
    }

    @Override
    public int getTitle() {
        // Returns the section index set by setSectionIndex, which is 0 until set.
        return this.sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public boolean isSelected() {
        // Only stored and returned here. Nothing in this class reads it.
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
