/*
 * Passes a level, tag and message straight to the shared TcmsManager dispatcher.
 */
package com.alibaba.tcms.delegate;

import com.alibaba.tcms.TcmsManager;

public class Forwarder {

    public static void forward(int level, String tag, String msg) {
        TcmsManager.getInstance().dispatch(level, tag, msg);
    }

}
