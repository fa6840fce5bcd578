package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * Reply to removing a contact from the blacklist.
 */
public class CntRspDelblack extends BlacklistReply {
}
