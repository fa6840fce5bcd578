package com.dramedor.auto.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dramedor.auto.dao.CarOrgDao;
import com.dramedor.auto.model.TrafficAttachInfo;
import com.dramedor.auto.model.TrafficCarListInfo;
import com.dramedor.auto.model.TrafficQueryInfo;
import com.dramedor.auto.net.response.QueryCarInfoRsp;
import com.dramedor.auto.net.response.QueryListCarRsp;
import com.dramedor.standin.community.CommunityServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Traffic jobs through QueryImp against the community stand-in: the supported offices, a car
 * added and listed, its violations queried.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryImpTest {

    private static final String USER = "601";
    private static final String TOKEN = "token-601";

    private CommunityServerStandIn server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new CommunityServerStandIn().start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void supportedOfficesAreStoredWithTheirCities() {
        Calls call = new Calls();
        QueryImp.getInstance().requestSupportCarOrg(context, call);
        assertTrue(call.await().success);
        Calls.waitFor(new Calls.Condition() {
            @Override
            public boolean met() {
                return CarOrgDao.getInstance().getAllInfos(context).size() == 4;
            }
        });
        assertEquals(2, CarOrgDao.getInstance().getProvinceInfos(context).size());
    }

    @Test
    public void anAddedCarIsListedAndItsViolationsFound() {
        TrafficQueryInfo office = new TrafficQueryInfo();
        office.setProvince("广东");
        office.setCity("深圳");
        office.setCarorg("GD_SZ");
        office.setLsprefix("粤B");
        office.setLsnum("12345");
        office.setFrameno("123456");
        office.setEngineno("654321");
        Calls add = new Calls();
        QueryImp.getInstance().requestAddCarInfo(context, USER, TOKEN, office, add);
        assertTrue(add.await().success);

        Calls list = new Calls();
        QueryImp.getInstance().requestListCarInfo(context, USER, TOKEN, list);
        QueryListCarRsp cars = (QueryListCarRsp) list.await().result;
        assertEquals(1, cars.getTotal());
        TrafficCarListInfo car = cars.getItems().get(0);
        assertEquals("粤B12345", car.getPlateNumber());

        server.recordViolation("粤B12345", "2026-12-01 08:30:00", "深南大道", "闯红灯", "6", "200");
        Calls query = new Calls();
        QueryImp.getInstance().requestQueryCarInfo(context, USER, TOKEN, car, query);
        List<TrafficAttachInfo> found = ((QueryCarInfoRsp) query.await().result).getList();
        assertEquals(1, found.size());
        assertEquals("闯红灯", found.get(0).getContent());
        assertEquals("200", found.get(0).getPrice());
    }
}
