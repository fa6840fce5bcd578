package com.alibaba.wxlib.log;

/**
 * IM相关的日志tag列表
 */
public class ImLogTags {
    //登录相关log记录,包括登录及其关联环节，如心跳连接。
    public static final String LOGIN_TAG = "im@login";
    //消息发送
    public static final String MSG_SEND_TAG = "im@msgsend";
    //消息接收
    public static final String MSG_RECV_TAG = "im@msgrecv";
    //离线消息拉取
    public static final String ROAMING_TAG = "im@roaming";
    //IM相关环境信息，如想内存，网络状态，定位平台级分析。
    public static final String ENV_TAG = "im@env";
}
