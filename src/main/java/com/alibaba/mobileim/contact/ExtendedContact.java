/*
 * Combines Stateful with contact types and adds no members itself.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.shop.Stateful;

public interface ExtendedContact extends Stateful {
}
