/*
 * Builds a ContactImpl whose userId is name and whose signature field holds id, so getAvatarUrl()
 * returns id and getSignature() returns null.
 */
package com.alibaba.mobileim.contact;

public class ContactFactory {

    public static ContactInfo create(String name, String id) {
        ContactImpl contact = new ContactImpl();
        contact.setSignature(id);
        contact.setUserId(name);
        return contact;
    }

}
