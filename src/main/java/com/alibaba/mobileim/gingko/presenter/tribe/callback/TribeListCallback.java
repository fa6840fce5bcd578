/*
 * Turns the channel's reply to a tribe-list request into a single ResultListener call. On success
 * it expects exactly one ImRspTribe, unpacks its data into a TribeListPacket and passes the tribe
 * list on. Errors pass the channel's code and message straight through.
 */
package com.alibaba.mobileim.gingko.presenter.tribe.callback;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.json.TribeListPacket;
import com.alibaba.mobileim.channel.itf.json.TribeMsgData;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

import java.util.ArrayList;
import java.util.List;

public class TribeListCallback implements CallbackListener {
    private TribePresenter presenter;
    private ResultListener listener;

    public TribeListCallback(TribePresenter presenter, ResultListener listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object... objects) {
        // Any result count other than one is reported as a failure with code 0.
        if (objects == null || objects.length != 1) {
            listener.onResult(false,null,0,"object is null");
            return;
        }
        // If the single result is not an ImRspTribe, the listener is never called.
        if (objects[0] instanceof ImRspTribe) {
            ImRspTribe rspTribe = (ImRspTribe) objects[0];
            TribeListPacket tribeListPacket = new TribeListPacket();
            tribeListPacket.unpackData(rspTribe.getRspData());
            ArrayList<TribeMsgData> tribes = tribeListPacket.getTribes();
            if (tribes != null) {
                listener.onResult(true,tribes,0,"");
            } else {
                // A packet that unpacks to no tribe list is reported as a failure with an empty
                // message.
                listener.onResult(false,null,0,"");
            }
        }

    }

    @Override
    public void onError(int errCode, String message) {
        listener.onResult(false,null,errCode,message);
    }

    @Override
    public void onProgress(int code) {

    }

    public interface ResultListener{
        public void onResult(boolean result,List<TribeMsgData> tribeInfos, int code,String msg);
    }
}
