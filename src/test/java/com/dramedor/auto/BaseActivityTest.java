package com.dramedor.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.ui.activity.EditBirthdayActivity;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The set-up hooks BaseActivity runs for its subclasses: layout, views, then the title bar; the
 * set-up stops once a hook has finished the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void tearDown() {
        DvrApp.getInstance().loginUser = null;
    }

    @Test
    public void layoutViewsAndTitleBarHooksRunInOrder() {
        CurrentLoginUser user = new CurrentLoginUser();
        user.userId = "10001";
        DvrApp.getInstance().loginUser = user;

        EditBirthdayActivity activity = Robolectric.buildActivity(EditBirthdayActivity.class).setup().get();

        assertEquals(activity.getString(R.string.edit_birthday),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        TextView right = (TextView) activity.findViewById(R.id.tv_right);
        assertEquals(activity.getString(R.string.finish), right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    @Test
    public void setUpStopsWhenAHookFinishesTheActivity() {
        EditBirthdayActivity activity = Robolectric.buildActivity(EditBirthdayActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
