/*
 * Groups ContactInfo and ExtendedContact under one type with no members of its own.
 */
package com.alibaba.mobileim.contact;

public interface ContactBase extends ContactInfo, ExtendedContact {
}
