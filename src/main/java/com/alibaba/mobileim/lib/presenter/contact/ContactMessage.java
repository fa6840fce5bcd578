package com.alibaba.mobileim.lib.presenter.contact;

/**
 * A contact message of the older contact API (a contact request or its answer), which
 * contact.ContactManager still takes in its deprecated handleContactMessage and
 * removeContactMessage; the system message (YWSystemMessage) replaced it.
 */
public class ContactMessage {
}
