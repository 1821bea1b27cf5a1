/*
 * Drives the device-sharing screen through Robolectric as a logged-in user would. openShare starts
 * the screen with the same extras the device list passes, and share taps the title button, types
 * an account into the dialog and confirms it. sharedUsers reads camera 101's share list straight
 * from the system object, so each change on screen is checked against the stored state. Each test
 * calls login before openShare, because the screen loads the list for whoever is logged in. Every
 * UI step ends with idle so that callbacks posted by the screen have run before an assertion reads
 * the list or the latest toast.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.DeviceScreens.idle;
import static com.pelrelio.FreshApp.login;
import static com.pelrelio.activity.device.DeviceScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.pelrelio.R;
import com.pelrelio.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * ShareDeviceActivity as the device list opens it ("cameraid", "uuid"). Camera 101 is alice's,
 * shared with bob; a camera may be shared with two accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceActivityTest {

    private static ShareDeviceActivity openShare() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDeviceActivity.class)
                .putExtra("cameraid", 101).putExtra("uuid", "a1b2c3d4e5f6");
        // setup() runs create, start and resume, so the list request has already been made; idle
        // then lets its answer reach the adapter.
        ShareDeviceActivity activity = Robolectric.buildActivity(ShareDeviceActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicks OK on the most recently shown dialog, so it must be called right after the step that
     * opened that dialog; any dialog shown later would take its place.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm_ok).performClick();
        idle();
    }

    private static void share(ShareDeviceActivity activity, String account) {
        // The title bar's image button opens the input dialog whose field receives the account.
        tap(activity, R.id.imgbtn_common_title);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_confirm_input)).setText(account);
        confirm();
    }

    /**
     * Resolves a string resource to its text in the test's locale so it can be compared with the
     * text the screen toasted.
     */
    private static String toast(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * Asks the system directly for camera 101's users; Answer receives the listener callback and
     * get hands back the list, so assertions see the stored shares rather than the adapter.
     */
    private static List<XmSharedUserInfo> sharedUsers(IXmSystem system) {
        Answer<List<XmSharedUserInfo>> users = new Answer<>();
        system.xmGetDeviceSharedUsers(101, users);
        return users.get();
    }

    @Test
    public void listAddAndRemove() throws Exception {
        IXmSystem system = login("alice@example.com", "alice123");
        ShareDeviceActivity activity = openShare();
        ListView list = (ListView) activity.findViewById(R.id.listview_share_dev);
        // Only bob is shared at the start, so the adapter holds one row.
        assertEquals(1, list.getAdapter().getCount());
        // The row shows the account masked, not as it is stored.
        assertEquals("bob****@example.com",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_user_account)).getText().toString());

        share(activity, "carol@example.com");
        // A successful share toasts and adds a second row without the screen being reopened.
        assertEquals(toast(R.string.safe_add_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        // Clicking row 0, bob's, opens the removal dialog; confirm accepts it, which leaves carol
        // alone both on screen and in the system.
        list.performItemClick(null, 0, 0);
        confirm();
        assertEquals(toast(R.string.remove_share_user_account_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, sharedUsers(system).size());
        assertEquals("carol@example.com", sharedUsers(system).get(0).getUsername());

        // both rows confirmed before the camera answers: each answer takes its own row away
        share(activity, "bob@example.com");
        // Pausing the main looper holds back whatever the clicks post, so both confirmations
        // happen while the adapter still has two rows and row index 1 still exists.
        ShadowLooper.pauseMainLooper();
        for (int row = 0; row < 2; row++) {
            list.performItemClick(null, row, 0);
            // confirm() is not used here, because its idle would let the first answer run before
            // the second click.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        }
        // Unpausing and idling lets both answers run; afterwards neither the list nor the system
        // keeps any user.
        ShadowLooper.unPauseMainLooper();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, sharedUsers(system).size());

        // Back in the title bar finishes the screen.
        tap(activity, R.id.btn_bar_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareErrorCodes() throws Exception {
        IXmSystem system = login("alice@example.com", "alice123");
        ShareDeviceActivity activity = openShare();
        // Carol joins bob, so the camera is already shared with two accounts before the loop.
        share(activity, "carol@example.com");
        // Each pair is an account to try and the name of the string resource its toast must show:
        // a third account, the owner herself, and an account unknown to the system.
        String[][] tries = {{"dave@example.com", "share_to_limit"}, {"alice@example.com", "not_share_for_yourself"},
                {"nobody@example.com", "the_account_is_not_exist"}};
        for (String[] t : tries) {
            share(activity, t[0]);
            // getIdentifier turns the resource name into its id at run time, so the table can hold
            // names instead of R constants.
            assertEquals(toast(activity.getResources().getIdentifier(t[1], "string", activity.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // None of the refused shares changed the stored list.
        assertEquals(2, sharedUsers(system).size());

        // bob only has the camera shared with him
        login("bob@example.com", "bob12345");
        // Reopening camera 101 as bob, who does not own it, toasts the refusal and shows the
        // empty-list view instead of rows.
        activity = openShare();
        assertEquals(toast(R.string.not_belong_to_user), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_share_user).getVisibility());
    }
}
