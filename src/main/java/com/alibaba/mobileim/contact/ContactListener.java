package com.alibaba.mobileim.contact;

/**
 * 联系人监听器
 */
public interface ContactListener {

    /**
     * 联系人新增
     * @param contact 联系人信息对象
     */
    public void onContactAdded(ContactInfo contact);

    /**
     * 联系人更新
     * @param contact 联系人信息对象
     * @param operation 更新操作
     */
    public void onContactUpdated(ContactInfo contact, String operation);

    /**
     * 联系人删除
     * @param contact 联系人信息对象
     */
    public void onContactRemoved(ContactInfo contact);

    /**
     * 联系人被屏蔽
     * @param contact 联系人信息对象
     */
    public void onContactBlocked(ContactInfo contact);

    /**
     * 联系人被取消屏蔽
     * @param contact 联系人信息对象
     */
    public void onContactUnblocked(ContactInfo contact);
}
