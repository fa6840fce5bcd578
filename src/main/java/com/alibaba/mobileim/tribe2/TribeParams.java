/*
 * Mutable holder for the arguments of TribeManagerImpl.createTribe: name, notice, member ids and a
 * tribe type.
 */
package com.alibaba.mobileim.tribe2;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

import java.util.ArrayList;
import java.util.List;

public class TribeParams {

    /**
     * Starts as an empty list; setMembers replaces it with the given list, which may be null.
     */
    private List<String> members = new ArrayList<String>();

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> member) {
        this.members = member;
    }

    private String tribeName;

    public String getTribeName() {
        return tribeName;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    private String notice;
    /**
     * Defaults to CHATTING_GROUP, the createTribe branch that forwards members.
     */
    YWTribeType type=YWTribeType.CHATTING_GROUP;

    public YWTribeType getType() {
        return type;
    }

    public void setType(YWTribeType tribeType) {
        this.type = tribeType;
    }

}
