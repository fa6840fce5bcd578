/*
 * Writes one fixed error-level line to the Android log.
 */
package com.alibaba.image;

import android.util.Log;

public class TestLogger {
    public void logTestMessage(){
        Log.e("Hello","test");
    }
}
