/*
 * Declares the MessageSendStub type with no fields or methods.
 */
package com.alibaba.mobileim.lib.presenter.message.send;

public class MessageSendStub {

}
