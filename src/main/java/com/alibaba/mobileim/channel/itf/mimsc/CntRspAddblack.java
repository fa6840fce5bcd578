package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * Reply to adding a contact to the blacklist.
 */
public class CntRspAddblack extends BlacklistReply {
}
