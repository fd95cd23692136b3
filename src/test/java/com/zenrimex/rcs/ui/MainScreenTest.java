/*
 * Robolectric tests that drive the main activity through its real start-up, its tab pager, side
 * drawer, recents list, dialpad, country-code picker and missed-call notification. Each test
 * registers the contacts provider and starts a TestClient in setUp, and tearDown stops the client
 * and resets RcsApp.sdkInitResult, so one test's SDK result and login state do not reach the next.
 * Most tests start through behindLicence, which gets past the licence dialog and calls initialize
 * itself. They then tap views and check the intents started, read back from the shadow application
 * or activity. Call-log rows are seeded by inserting into the calls content URI, either before the
 * activity starts or while it runs.
 */
package com.zenrimex.rcs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrimex.cmcc.app.lemon.callback.MtcLcsCb;
import com.zenrimex.provider.JusTexContract;
import com.zenrimex.rcs.call.module.CallLauncher;
import com.zenrimex.rcs.call.module.JusCallActivity;
import com.zenrimex.rcs.call.sdk.bean.RcsCallMember;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.ui.model.RecentCallLogs;
import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.uc.R;

import host.contacts.ContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Started in setUp and stopped in tearDown; tests call login on it to register an account
     * number before steps that need a registered user.
     */
    private TestClient client;
    /**
     * Kept by behindLicence so a test can later drive the same activity's lifecycle with
     * newIntent, pause and resume.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Contact lookups by the activity and by the ContactsTest helpers resolve against this
        // provider under the platform contacts authority.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        client = TestClient.start();
    }

    @After
    public void tearDown() {
        client.stop();
        // Puts back the init result that the first test overwrites with a negative value;
        // otherwise later starts would show the SDK error alert.
        RcsApp.sdkInitResult = 901;
    }

    /**
     * The start runs its licence check as shipped; the test then goes on behind it, as the
     * activation callback does on success, without waiting for the refusing licence server.
     */
    private MainActivity behindLicence(Intent intent) {
        // Only create runs here, so the licence check starts and shows its dialog before the rest
        // of the lifecycle.
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        // Nulls the static licence callback before the dialog goes, so the rest of start-up is
        // driven from here and not by a licence answer.
        MtcLcsCb.callback = null;
        ShadowDialog.getLatestDialog().dismiss();
        // The remaining lifecycle steps are run by hand because create was run on its own.
        controller.start().postCreate(null).resume().visible();
        // Called directly in place of the licence-success path; TestClient.idle then lets the work
        // it posts finish before the activity is handed back.
        controller.get().initialize();
        TestClient.idle();
        return controller.get();
    }

    /**
     * Advances the main looper by ms milliseconds and runs every task that falls due in that time,
     * for example the 2000 ms wait before the first-run login opens.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Pops the next activity started through the application context; it is null when nothing was
     * started, which tests use to check that a tap did nothing.
     */
    private static Intent next() {
        return shadowOf(RcsApp.instance).getNextStartedActivity();
    }

    /**
     * The pager index maps 0 to contacts, 1 to recents and 2 to the dialpad, as the radio-button
     * checks in the tab test show.
     */
    private static int tab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem();
    }

    /**
     * Inserts one incoming call row stamped with the current time in seconds and zero duration; in
     * these tests status 3 marks a missed call, type 2 a video call, and a peer such as
     * "6002;6003" a two-member group call.
     */
    private static void call(String peer, int status, int type, int isRead) {
        ContentValues values = new ContentValues();
        values.put("peer_number", peer);
        values.put("status", status);
        values.put("type", type);
        values.put("is_read", isRead);
        values.put("is_incoming", 1);
        values.put("begin_time", System.currentTimeMillis() / 1000);
        values.put("duration", 0);
        RcsApp.instance.getContentResolver().insert(JusTexContract.CallsContract.CONTENT_URI, values);
    }

    @Test
    public void startEndsInTheLicenceAlertAndAnSdkErrorShowsItsMessage() {
        // setup runs the full lifecycle with no bypass, so the licence check goes on to its
        // failure alert.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestClient.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("license下载失败", shadowOf(alert).getMessage().toString());
        // Confirming the licence alert finishes the activity.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestClient.idle();
        assertTrue(controller.get().isFinishing());

        // With a negative init result, a fresh start shows the SDK error message instead of the
        // licence one.
        RcsApp.sdkInitResult = -901;
        ActivityController<MainActivity> error = Robolectric.buildActivity(MainActivity.class).setup();
        TestClient.idle();
        assertEquals("设备CPU不支持", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pausing and resuming under the SDK error alert does not finish the activity.
        error.pause().resume();
        assertFalse(error.get().isFinishing());
    }

    @Test
    public void tabsFollowButtonsSwipesAndRequestsAndBackGoesHome() {
        // The request_tab_index extra picks the starting tab; here 1, the recents tab.
        MainActivity main = behindLicence(new Intent().putExtra("request_tab_index", 1));
        assertEquals(1, tab(main));
        assertTrue(((RadioButton) main.findViewById(R.id.tab_recents)).isChecked());
        ((RadioButton) main.findViewById(R.id.tab_contacts)).performClick();
        assertEquals(0, tab(main));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(((RadioButton) main.findViewById(R.id.tab_dialpad)).isChecked());
        // A new intent to the running activity switches its tab without a restart.
        controller.newIntent(new Intent().putExtra("request_tab_index", 0));
        assertEquals(0, tab(main));
        shadowOf(main).clickMenuItem(R.id.action_add_contact);
        assertEquals(Intent.ACTION_INSERT, shadowOf(main).getNextStartedActivity().getAction());

        // Back does not finish the activity; it starts a home-category intent instead.
        main.onBackPressed();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        controller.pause().resume();
        // After pause and resume the dialpad tab (2) is shown again, even though tab 0 was
        // selected before.
        assertEquals(2, tab(main));
    }

    @Test
    public void firstRunOpensLoginAndDrawerRowsOpenTheirScreens() {
        // With no intent the activity opens on the dialpad tab.
        MainActivity main = behindLicence(null);
        assertEquals(2, tab(main));
        // With no stored account, the login screen opens once the looper has run for 2000 ms.
        idle(2000);
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // getView with a null convertView builds a fresh row each time; rows 0, 1 and 2 are
        // account, settings and about.
        View account = drawer.getAdapter().getView(0, null, drawer);
        assertEquals(main.getString(R.string.account), ((TextView) account.findViewById(R.id.drawer_item_title)).getText().toString());
        account.performClick();
        // Each drawer row opens its screen only after the looper has run for 250 ms, so the intent
        // is read after that.
        idle(250);
        assertEquals(AccountLoginActivity.class.getName(), next().getComponent().getClassName());
        drawer.getAdapter().getView(1, null, drawer).performClick();
        idle(250);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        drawer.getAdapter().getView(2, null, drawer).performClick();
        idle(250);
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());

        // Once an account is logged in, row 0 shows the number as its title and shows the state
        // indicator, and tapping it opens the account page.
        client.login("1001");
        account = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("1001", ((TextView) account.findViewById(R.id.drawer_item_title)).getText().toString());
        assertEquals(View.VISIBLE, account.findViewById(R.id.drawer_item_state).getVisibility());
        account.performClick();
        idle(250);
        assertEquals(AccountActivity.class.getName(), next().getComponent().getClassName());

        // After logout, the same row opens the account list instead.
        LoginManager.logout();
        TestClient.idle();
        account.performClick();
        idle(250);
        assertEquals(AccountListActivity.class.getName(), next().getComponent().getClassName());

        LoginManager.login();
        // The old row is passed back as convertView, so the adapter rebinds it; while login is
        // still pending the progress view shows.
        account = drawer.getAdapter().getView(0, account, drawer);
        assertEquals(View.VISIBLE, account.findViewById(R.id.drawer_item_progress).getVisibility());
        TestClient.idle();
        account = drawer.getAdapter().getView(0, account, drawer);
        // Tapping the state area once registration has finished leaves the account logged in.
        account.findViewById(R.id.drawer_item_state_layout).performClick();
        TestClient.idle();
        assertTrue("no logout on tap once registered", LoginManager.isRegistered());

        LoginManager.logout();
        TestClient.idle();
        LoginManager.login();
        // Only one main-looper task runs, so this login is still in progress when the state area
        // is tapped.
        shadowOf(main.getMainLooper()).runOneTask();
        // Measuring and laying out the drawer makes getChildAt(0) the row actually on screen, not
        // one built by the adapter for the test.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(drawer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(drawer.getHeight(), View.MeasureSpec.EXACTLY));
        drawer.layout(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom());
        account = drawer.getChildAt(0);
        assertEquals(View.VISIBLE, account.findViewById(R.id.drawer_item_progress).getVisibility());
        account.findViewById(R.id.drawer_item_state_layout).performClick();
        TestClient.idle();
        // Tapping the state area while login is in progress cancels it.
        assertFalse("login cancelled", LoginManager.isRegistered());
    }

    @Test
    public void loginStateShowsToastsAndSimReadinessLogsInAndOut() {
        MainActivity main = behindLicence(null);
        client.login("1001");
        assertEquals(main.getString(R.string.logined), ShadowToast.getTextOfLatestToast());
        // 57603 is the same reason code that the login-screen test records when the password is
        // left empty; here it gives the auth-failure toast, and code 0 gives the logged-out toast.
        main.onRegStateChanged(0, 57603);
        assertEquals(main.getString(R.string.login_error_auth_fail), ShadowToast.getTextOfLatestToast());
        main.onRegStateChanged(0, 0);
        assertEquals(main.getString(R.string.logouted), ShadowToast.getTextOfLatestToast());

        TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // An absent SIM, announced by the SIM state broadcast, logs the account out; a ready SIM
        // logs it back in.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        main.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        TestClient.idle();
        assertFalse(LoginManager.isRegistered());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        main.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        TestClient.idle();
        assertTrue(LoginManager.isRegistered());
    }

    private static DialpadFragment dialpad(MainActivity main) {
        // The dialpad is the fragment that the pager adds under the tag "tab-pager-keypad".
        return (DialpadFragment) main.getFragmentManager().findFragmentByTag("tab-pager-keypad");
    }

    private static void press(MainActivity main, int... keys) {
        // Clicks each view id in the given order, as a user typing keys one after another.
        for (int key : keys) {
            main.findViewById(key).performClick();
        }
    }

    private static String typed(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textView_phone)).getText().toString();
    }

    @Test
    public void recentsGroupFilterCallBackDetailDeleteAndClear() throws Exception {
        // Four rows: two for 6001 (one of them missed), a group call with two peers, and a video
        // call.
        call("6001", 1, 1, 1);
        call("6001", 3, 1, 1);
        call("6002;6003", 1, 1, 1);
        call("6004", 1, 2, 1);
        final MainActivity main = behindLicence(new Intent().putExtra("request_tab_index", 1));
        final ListView list = (ListView) main.findViewById(R.id.listView_recents);
        // The list loads in the background, so the test polls until the three grouped rows appear.
        ContactsTest.await(() -> list.getAdapter().getCount() == 3);
        View video = list.getAdapter().getView(0, null, list);
        // The rows are video at index 0, group at 1 and the merged 6001 at 2.
        assertEquals("6004", ((TextView) video.findViewById(R.id.textView_name)).getText().toString());
        View missed = list.getAdapter().getView(2, null, list);
        // The two 6001 calls merge into one row, with the count shown in brackets.
        assertEquals("6001(2)", ((TextView) missed.findViewById(R.id.textView_name)).getText().toString());
        // The merged row shows the missed icon because one of its calls has status 3.
        assertEquals(R.drawable.recents_missed, shadowOf(((android.widget.ImageView) missed.findViewById(R.id.imageView_state))
                .getDrawable()).getCreatedFromResId());

        // The missed filter leaves only rows that hold a missed call; show recents brings back all
        // three.
        shadowOf(main).clickMenuItem(R.id.action_show_missed);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.action_show_recents);
        assertEquals(3, list.getAdapter().getCount());

        missed.findViewById(R.id.list_item).performClick();
        // Tapping a row while no account is registered starts no call.
        assertNull("no call while not registered", next());
        client.login("1001");
        video.findViewById(R.id.list_item).performClick();
        assertTrue(next().getBooleanExtra(CallLauncher.IS_VIDEO_EXTRA, false));
        list.getAdapter().getView(1, null, list).findViewById(R.id.list_item).performClick();
        // The group row passes both peers as the member list of a single call.
        ArrayList<RcsCallMember> members = next().getParcelableArrayListExtra(CallLauncher.PEER_LIST_NUMBERS_EXTRA);
        assertEquals(2, members.size());

        // The detail button opens the info screen with the number and both merged log entries.
        missed.findViewById(R.id.button_detail).performClick();
        Intent detail = next();
        assertEquals(InfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6001", detail.getStringExtra("phone"));
        assertEquals(2, detail.getParcelableArrayListExtra("log_list").size());

        missed.findViewById(R.id.list_item).performLongClick();
        // Item 0 of the long-press dialog deletes that grouped row, so two rows remain.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ContactsTest.await(() -> list.getAdapter().getCount() == 2);

        // Clearing takes effect only after the confirm dialog's positive button is pressed.
        shadowOf(main).clickMenuItem(R.id.action_recents_clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContactsTest.await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void dialpadTypesCallsAndMatchesContacts() throws Exception {
        ContactsTest.contact("Erin", "7001");
        MainActivity main = behindLicence(null);
        press(main, R.id.keypadButton_1, R.id.keypadButton_star, R.id.keypadButton_pound);
        assertEquals("1*#", typed(main));
        // A long press on 0 enters '+', and the click that follows it adds no '0'.
        main.findViewById(R.id.keypadButton_0).performLongClick();
        main.findViewById(R.id.keypadButton_0).performClick();
        assertEquals("1*#+", typed(main));
        press(main, R.id.keypadButton_delete_2);
        assertEquals("1*#", typed(main));
        // delete_2 removes one character on a click and clears the whole number on a long press.
        main.findViewById(R.id.keypadButton_delete_2).performLongClick();
        assertEquals("", typed(main));

        // With confirm-before-call on, the regular call key first shows a dialog, and only its
        // positive button starts the tel: intent.
        SettingsPrefs.setConfirmBeforeCall(true);
        press(main, R.id.keypadButton_5, R.id.keypadButton_5);
        press(main, R.id.keypadButton_regular_call);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestClient.idle();
        assertEquals("tel:55", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.keypadButton_delete_2).performLongClick();

        press(main, R.id.keypadButton_7, R.id.keypadButton_0, R.id.keypadButton_0, R.id.keypadButton_1);
        // Typing a saved contact's number shows that contact's name in place of the
        // add-to-contacts label; the lookup is asynchronous, hence the polling.
        ContactsTest.await(() -> "Erin".equals(((TextView) main.findViewById(R.id.textView_addcontact)).getText().toString()));
        client.login("1001");
        // The IP-call buttons show only once an account is registered.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_ip_call).getVisibility());
        press(main, R.id.keypadButton_voice);
        Intent voice = next();
        assertEquals("7001", voice.getStringExtra(CallLauncher.PEER_NUMBER_EXTRA));
        // A matched number is passed with its contact id, so the id is positive.
        assertTrue(voice.getIntExtra(CallLauncher.CONTACT_ID_EXTRA, -1) > 0);
        // One extra digit breaks the match, and the label goes back to add-to-contacts, whose tap
        // starts an insert with the typed number.
        press(main, R.id.keypadButton_1);
        ContactsTest.await(() -> main.getString(R.string.keypad_fragment_add_to_contacts)
                .equals(((TextView) main.findViewById(R.id.textView_addcontact)).getText().toString()));
        main.findViewById(R.id.textView_addcontact).performClick();
        assertEquals("70011", shadowOf(main).getNextStartedActivity()
                .getStringExtra(ContactsContract.Intents.Insert.PHONE));
        press(main, R.id.keypadButton_video);
        assertEquals("70011", next().getStringExtra(CallLauncher.PEER_NUMBER_EXTRA));

        main.findViewById(R.id.keypadButton_delete).performLongClick();
        press(main, R.id.keypadButton_1, R.id.keypadButton_0, R.id.keypadButton_0, R.id.keypadButton_1);
        press(main, R.id.keypadButton_voice);
        // Calling the logged-in account's own number starts nothing.
        assertNull("own number ignored", next());
        // '#' separates numbers, so "1001#2#3" starts one call with three members.
        press(main, R.id.keypadButton_pound, R.id.keypadButton_2, R.id.keypadButton_pound, R.id.keypadButton_3);
        press(main, R.id.keypadButton_voice);
        assertEquals(3, next().getParcelableArrayListExtra(CallLauncher.PEER_LIST_NUMBERS_EXTRA).size());
        // Six numbers go over the participant limit, which gives a toast and no call.
        press(main, R.id.keypadButton_pound, R.id.keypadButton_4, R.id.keypadButton_pound, R.id.keypadButton_5,
                R.id.keypadButton_pound, R.id.keypadButton_6, R.id.keypadButton_voice);
        assertEquals(main.getString(R.string.multi_call_participant_reach_limit), ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void countryCodesRewriteTheNumberAndChosenContactFillsIt() throws Exception {
        MainActivity main = behindLicence(null);
        // The typed number is 2079; country-code choices rewrite its prefix from here on.
        press(main, R.id.keypadButton_2, R.id.keypadButton_0, R.id.keypadButton_7, R.id.keypadButton_9);
        main.findViewById(R.id.button_countrycode).performClick();
        // The picker is built from the intent the dialpad started, so it returns its choice the
        // way a real launch would.
        CountryCodeActivity codes = Robolectric.buildActivity(CountryCodeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) codes.findViewById(R.id.listView_countrycode);
        int uk = -1;
        // The scan starts at row 4 because rows 0 to 3 are not country entries; it keeps the last
        // row whose item is "GB".
        for (int i = 4; i < list.getAdapter().getCount(); i++) {
            if ("GB".equals(list.getAdapter().getItem(i))) {
                uk = i;
            }
        }
        View row = list.getAdapter().getView(uk, null, list);
        assertEquals("44", ((TextView) row.findViewById(R.id.textView_phone)).getText().toString());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.imageView_flag)).getDrawable());
        row.findViewById(R.id.list_item).performClick();
        TestClient.idle();
        assertTrue(codes.isFinishing());
        // Choosing a country finishes the picker and puts "+44" in front of the typed number.
        assertEquals("+442079", typed(main));

        View prefix = list.getAdapter().getView(1, null, list);
        ((RadioButton) prefix.findViewById(R.id.segment_right)).performClick();
        TestClient.idle();
        assertEquals("00", SettingsPrefs.getCountryCodePrefix());
        assertEquals("00442079", typed(main));
        // Row 3 takes the country code off, leaving only the typed digits.
        list.getAdapter().getView(3, null, list).findViewById(R.id.list_item).performClick();
        TestClient.idle();
        assertEquals("2079", typed(main));
        // Row 2 uses the default locale's country, so France gives 33; the locale is put back
        // before the assertion, so a failure cannot leave France set.
        java.util.Locale.setDefault(java.util.Locale.FRANCE);
        list.getAdapter().getView(2, null, list).findViewById(R.id.list_item).performClick();
        TestClient.idle();
        java.util.Locale.setDefault(java.util.Locale.US);
        assertEquals("00332079", typed(main));

        long dave = ContactsTest.contact("Dave", "5001");
        // A contact picked in the chooser comes back as its phone and id extras; the number fills
        // the field and the name is shown.
        dialpad(main).onActivityResult(0, android.app.Activity.RESULT_OK,
                new Intent().putExtra("choosed_phone", "5001").putExtra("choosed_contact", (int) dave));
        assertEquals("5001", typed(main));
        ContactsTest.await(() -> "Dave".equals(((TextView) main.findViewById(R.id.textView_addcontact)).getText().toString()));
        main.findViewById(R.id.button_choose_contact).performClick();
        assertEquals(ChooseContactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The call log as a provider whose query fails: it answers no cursor. */
    public static class FailingCallLog extends com.zenrimex.provider.JusTexProvider {
        /**
         * Answering null stands for a call-log query that fails.
         */
        @Override
        public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }
    }

    @Test
    public void missedCallWatchOutlivesAFailedQuery() throws Exception {
        // Registers the failing provider under the authority the missed-call watcher queries.
        Robolectric.setupContentProvider(FailingCallLog.class, "justex_view_calls");
        com.zenrimex.rcs.ui.model.MissedCallNotifier.start(RcsApp.instance);
        // About half a second of sleeps and looper runs lets the watcher query and get null; the
        // test passes if no exception escapes.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            TestClient.idle();
        }
    }

    @Test
    public void missedCallNotificationOpensRecentsAndSeeingThemMarksThemRead() throws Exception {
        ContactsTest.contact("Fay", "8001");
        final MainActivity main = behindLicence(null);
        // Two unread missed calls, one from a saved contact, so the notification names that
        // contact.
        call("8001", 3, 1, 0);
        call("8002", 3, 1, 0);
        final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 11 once the watcher sees the new rows.
        ContactsTest.await(() -> shadowOf(nm).getNotification(11) != null);
        Notification missed = shadowOf(nm).getNotification(11);
        assertEquals("2 missed calls", missed.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(missed.extras.getString(Notification.EXTRA_TEXT).contains("Fay"));
        Intent open = shadowOf(missed.contentIntent).getSavedIntent();
        // Tapping the notification asks the main screen for tab 1, the recents tab.
        assertEquals(1, open.getIntExtra("request_tab_index", -1));

        // Delivering that intent and resuming shows recents, which cancels the notification and
        // marks every call row as read.
        controller.newIntent(open);
        controller.pause().resume();
        TestClient.idle();
        assertEquals(1, tab(main));
        ContactsTest.await(() -> shadowOf(nm).getNotification(11) == null);
        Cursor unread = main.getContentResolver().query(JusTexContract.CallsContract.CONTENT_URI, null,
                "is_read=0", null, null);
        assertEquals(0, unread.getCount());
        unread.close();
    }
}
