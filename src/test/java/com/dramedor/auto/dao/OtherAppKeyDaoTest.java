package com.dramedor.auto.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dramedor.auto.model.OtherAppKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherAppKeyDaoTest {

    @Test
    public void storedKeysAreReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        OtherAppKey key = new OtherAppKey();
        key.setWxAppId("wx-id");
        key.setQqAppId("qq-id");
        OtherAppKeyDao.getInstance().insertOtherAppKey(key, context);

        OtherAppKey read = OtherAppKeyDao.getInstance().getOtherAppKey(context);
        assertEquals("wx-id", read.getWxAppId());
        assertEquals("qq-id", read.getQqAppId());
    }
}
