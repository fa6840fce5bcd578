/*
 * Exercises the traffic screens the way a user drives them: the car list, the add-car screen, the
 * province and office pickers and the violation query, all talking to a CommunityServerStandIn
 * server. setUp logs a user into the DvrApp singleton, opens the car list and waits until it has
 * seeded four offices into t_car_org, which every test then relies on. Screens are built through
 * start, which records each controller so tearDown can close them. The helpers hand results
 * between screens by hand, because Robolectric does not route a finished screen's result back to
 * the screen that started it.
 */
package com.dramedor.auto.ui.activity;

import static com.dramedor.auto.ui.activity.Screens.finished;
import static com.dramedor.auto.ui.activity.Screens.tap;
import static com.dramedor.auto.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.CarOrgDao;
import com.dramedor.auto.model.TrafficQueryInfo;
import com.dramedor.standin.community.CommunityServerStandIn;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The traffic screens (T1, T2) as a user drives them, against the community stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficScreensTest {

    private CommunityServerStandIn server;
    private Application app;
    /**
     * Every controller built by start, kept so tearDown can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The car list screen opened in setUp; the tests return to it through showCars.
     */
    private ActivityController<TrafficCarManagerActivity> manager;

    @Before
    public void setUp() throws Exception {
        server = new CommunityServerStandIn().start();
        app = RuntimeEnvironment.getApplication();
        // The login is stored on the app singleton before any screen is built, so the screens
        // created afterwards read this user and state.
        DvrApp dvrApp = DvrApp.getInstance();
        dvrApp.loginUser = new CurrentLoginUser("7", "", null, null, null, "token-7", "refresh-7", 0, 7200, null);
        dvrApp.loginState = 1;
        // the car list loads the supported offices into t_car_org when it is empty
        manager = start(TrafficCarManagerActivity.class, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CarOrgDao.getInstance().getAllInfos(app).size() == 4;
            }
        });
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Each screen goes through pause, stop and destroy in that order, since the lifecycle
            // does not allow a jump straight to destroy.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void carsAreAddedAndListedAndAFourthIsRefused() throws Exception {
        addCar("A12345");
        addCar("B22222");
        addCar("C33333");
        // Waits until the reloaded list holds exactly the three saved cars.
        RecyclerView list = showCars(3);
        // The plate is shown with the Beijing office's prefix in front, so "A12345" is listed as
        // "京A12345".
        assertEquals("京A12345", ((TextView) row(list, 0).findViewById(R.id.tv_choose_car_item)).getText().toString());
        assertEquals("北京", ((TextView) row(list, 0).findViewById(R.id.tv_choose_car_query_city)).getText().toString());

        tap(manager.get().findViewById(R.id.car_managere_btn_add));
        // With three cars listed, tapping add starts no screen; this null check depends on addCar
        // having cleared the earlier started intents.
        assertNull(shadowOf(manager.get()).getNextStartedActivity());
        assertEquals(app.getString(R.string.rem_add_car_info_most), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void provinceAndOfficeAreChosen() throws Exception {
        TrafficAddCarInfoActivity add = start(TrafficAddCarInfoActivity.class, null).get();
        tap(add.findViewById(R.id.add_car_tv_city));
        // Captures the request intent, including its request code, so the result can be delivered
        // back to this screen later.
        ShadowActivity.IntentForResult cityRequest = shadowOf(add).getNextStartedActivityForResult();
        TrafficChooseCityActivity cities = start(TrafficChooseCityActivity.class, cityRequest.intent).get();
        row(findRecycler(cities, R.id.choose_city_rec), "广东").performClick();

        ShadowActivity.IntentForResult sonRequest = shadowOf(cities).getNextStartedActivityForResult();
        // Picking a province passes its plate prefix to the office picker.
        assertEquals("粤", sonRequest.intent.getStringExtra(AppConstants.IntentExtras.CAR_ORG_LS_PREFIX));
        TrafficChooseSonCityActivity sons = start(TrafficChooseSonCityActivity.class, sonRequest.intent).get();
        RecyclerView sonList = findRecycler(sons, R.id.choose_city_rec);
        // The seeded table holds two offices for this province.
        assertEquals(2, sonList.getAdapter().getItemCount());
        row(sonList, "深圳").performClick();
        assertTrue(sons.isFinishing());

        // Results travel back one hop at a time: the office picker's result goes to the province
        // picker, which finishes only after it, and the province picker's own result then goes to
        // the add screen.
        returnResult(sons, cities, sonRequest.intent);
        assertTrue(cities.isFinishing());
        returnResult(cities, add, cityRequest.intent);
        assertEquals("广东/深圳", ((TextView) add.findViewById(R.id.add_car_tv_city)).getText().toString());
        assertEquals("粤", ((TextView) add.findViewById(R.id.add_car_tv_prefix)).getText().toString());

        // another plate prefix from the province dialog
        tap(add.findViewById(R.id.add_car_tv_prefix));
        // The prefix picker opens as a dialog, so its list is found through the latest dialog.
        RecyclerView provinces = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_province_rec);
        // The list gets a size before a row is clicked; without a layout no view holders exist and
        // row() would fail.
        layout(provinces);
        row(provinces, 2).performClick();
        assertEquals("沪", ((TextView) add.findViewById(R.id.add_car_tv_prefix)).getText().toString());

        ((EditText) add.findViewById(R.id.add_car_et_plate)).setText("b12345");
        tap(add.findViewById(R.id.add_car_btn_save));
        waitFor(finished(add));
        // Only this car exists in this test, so the list is expected to hold one row.
        RecyclerView list = showCars(1);
        assertEquals("沪B12345", ((TextView) row(list, 0).findViewById(R.id.tv_choose_car_item)).getText().toString());
        // The car keeps the province/office label chosen through the pickers, not the office that
        // the prefix dialog belongs to.
        assertEquals("广东/深圳", ((TextView) row(list, 0).findViewById(R.id.tv_choose_car_query_city)).getText().toString());
    }

    @Test
    public void violationsAreQueriedForACar() throws Exception {
        addCar("A12345");
        // The server will report this one violation for the plate.
        server.recordViolation("京A12345", "2026-03-01 08:30", "Chang'an Avenue", "Speeding", "3", "200");
        row(showCars(1), 0).performClick();
        // Tapping a car row starts the query screen; its intent is reused to build that screen
        // here.
        Intent chosen = shadowOf(manager.get()).getNextStartedActivity();
        final TrafficQueryActivity query = start(TrafficQueryActivity.class, chosen).get();
        assertEquals("京A12345", ((TextView) query.findViewById(R.id.tv_title)).getText().toString());

        tap(query.findViewById(R.id.car_info_btn_query));
        final RecyclerView violations = findRecycler(query, R.id.car_query_rec);
        // The query runs against the server, so the test waits until the adapter holds the one
        // recorded violation.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return violations.getAdapter().getItemCount() == 1;
            }
        });
        // Lays the list out again after the data arrives so row 0 has a view holder.
        layout(violations);
        View violation = row(violations, 0);
        assertEquals("Speeding", ((TextView) violation.findViewById(R.id.car_query_content)).getText().toString());
        assertEquals("200", ((TextView) violation.findViewById(R.id.car_query_fine)).getText().toString());
        // With results present, the no-data view is hidden.
        assertEquals(View.GONE, query.findViewById(R.id.car_query_no_data).getVisibility());
    }

    /** Adds a Beijing car with the given plate through the add screen, as the list's add button does. */
    private void addCar(String plate) throws Exception {
        tap(manager.get().findViewById(R.id.car_managere_btn_add));
        Intent intent = shadowOf(manager.get()).getNextStartedActivity();
        TrafficAddCarInfoActivity add = start(TrafficAddCarInfoActivity.class, intent).get();
        tap(add.findViewById(R.id.add_car_tv_city));
        // Instead of driving the picker screens, the test builds their result by hand and delivers
        // it to this request.
        ShadowActivity.IntentForResult cityRequest = shadowOf(add).getNextStartedActivityForResult();
        TrafficQueryInfo beijing = null;
        // Keeps the last office whose province is "北京"; if none matched, null would be put in the
        // bundle.
        for (TrafficQueryInfo office : CarOrgDao.getInstance().getProvinceInfos(app)) {
            if ("北京".equals(office.getProvince())) {
                beijing = office;
            }
        }
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppConstants.IntentExtras.CAR_ORG, beijing);
        // The office goes into a Bundle that is itself stored under the same CAR_ORG key, so the
        // add screen reads it back in that nested form.
        result.putExtra(AppConstants.IntentExtras.CAR_ORG, bundle);
        // The hand-built result is delivered with result code 1.
        shadowOf(add).receiveResult(cityRequest.intent, 1, result);
        ((EditText) add.findViewById(R.id.add_car_et_plate)).setText(plate);
        ((EditText) add.findViewById(R.id.add_car_et_frame)).setText("123456");
        ((EditText) add.findViewById(R.id.add_car_et_engine)).setText("654321");
        tap(add.findViewById(R.id.add_car_btn_save));
        waitFor(finished(add));
        // Clears the intents recorded as started, so a later getNextStartedActivity sees only
        // screens started after this point; the null check after the fourth add relies on this.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Back on the car list: it reloads on resume. */
    private RecyclerView showCars(final int count) throws Exception {
        // Pausing and resuming the list screen makes it reload its cars.
        manager.pause().resume();
        final RecyclerView list = findRecycler(manager.get(), R.id.car_manager_rec);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        // Lays out only after the count matches, so the rows that get bound belong to the loaded
        // data.
        layout(list);
        return list;
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, so it is visible and laid out
        // when the caller gets it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnResult(Activity from, Activity to, Intent request) {
        // Passes along the result code and intent the finished screen set, together with the
        // request it answers.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static RecyclerView findRecycler(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // A fixed 1080x4000 exact size lays out enough rows for these lists; rows outside it get
        // no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static View row(RecyclerView list, int position) {
        // Returns the bound view for a position; it fails if that position was not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView list, String city) {
        // Scans only attached child views, so the city has to be within the laid-out rows;
        // otherwise an AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_choose_city_item);
            if (name != null && city.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + city);
    }
}
