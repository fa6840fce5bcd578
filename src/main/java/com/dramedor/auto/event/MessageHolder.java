/*
 * Carries either a PushMessage or a ReceiveMessageBean: each constructor fills one and leaves the
 * other null. A reader can tell which kind it holds by seeing which getter returns non-null, as
 * long as neither setter has changed the fields since.
 */
package com.dramedor.auto.event;

import com.dramedor.auto.model.PushMessage;
import com.dramedor.auto.model.ReceiveMessageBean;

public class MessageHolder {

    private PushMessage pushMessage ;

    private ReceiveMessageBean receivedMessage ;

    public MessageHolder(ReceiveMessageBean receivedMessage) {
        this.receivedMessage = receivedMessage;
    }

    public MessageHolder(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }

    public ReceiveMessageBean getReceivedMessage() {
        return receivedMessage;
    }

    public void setReceivedMessage(ReceiveMessageBean receivedMessage) {
        this.receivedMessage = receivedMessage;
    }
}
