/*
 * Robolectric tests of the call screen against a simulated far end, with a test client logged in
 * as 1001 before each test. Calls are placed or received through CallLauncher and FarEnd. The
 * activity launched as a result is built from the intent the application recorded. Clicks, dialogs
 * and audio changes are followed by TestClient.idle so queued work settles before the assertions.
 * Results are checked in the session state, the views, notifications, audio mode, vibration, and
 * the rows written to the calls table and the calls view.
 */
package com.zenrimex.rcs.call.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrimex.cmcc.app.lemon.FarEnd;
import com.zenrimex.cmcc.app.lemon.MtcCall;
import com.zenrimex.provider.JusTexContract;
import com.zenrimex.rcs.call.sdk.AudioController;
import com.zenrimex.rcs.call.sdk.CallSession;
import com.zenrimex.rcs.call.sdk.bean.RcsCallMember;
import com.zenrimex.rcs.call.sdk.manager.CallSessionManager;
import com.zenrimex.rcs.license.LicenseManager;
import com.zenrimex.rcs.ui.RcsApp;
import com.zenrimex.rcs.ui.TestClient;
import com.zenrimex.uc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JusCallActivityTest {
    private TestClient client;
    private ActivityController<JusCallActivity> controller;

    @Before
    public void setUp() {
        // Each test starts with a fresh client logged in as 1001, since CallLauncher refuses calls
        // when the client is not registered.
        client = TestClient.start().login("1001");
    }

    @After
    public void tearDown() {
        client.stop();
        // The session manager is reached through getInstance, so its session list would otherwise
        // carry over into the next test. Audio is stopped for the same reason.
        CallSessionManager.getInstance().getSessions().clear();
        AudioController.stop();
    }

    private JusCallActivity launched() {
        // This takes the activity intent the application recorded most recently and asserts it
        // targets JusCallActivity. Call screens are opened by the code under test, not by the
        // test.
        Intent intent = shadowOf(RcsApp.instance).getNextStartedActivity();
        assertEquals(JusCallActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity to resumed. The controller is kept in a field so a later
        // newIntent can deliver a second call to the same screen.
        controller = Robolectric.buildActivity(JusCallActivity.class, intent).setup();
        TestClient.idle();
        return controller.get();
    }

    private static CallSession current() {
        // The first session in the manager. It is null once every call has ended, which several
        // tests assert.
        return CallSessionManager.getInstance().getFirstSession();
    }

    private static String text(JusCallActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        // Every click idles afterwards, so listeners that post work have finished before the next
        // assertion.
        v.performClick();
        TestClient.idle();
    }

    private static void answerDialog(String number) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static Cursor lastCall() {
        // Newest call row first. The columns are peer_number, status, is_incoming, is_read and
        // type, read by index 0 to 4.
        Cursor c = RcsApp.instance.getContentResolver().query(JusTexContract.CallsContract.CONTENT_URI,
                new String[]{"peer_number", "status", "is_incoming", "is_read", "type"}, null, null, "_id DESC");
        assertTrue(c.moveToFirst());
        return c;
    }

    private static Cursor lastConference() {
        Cursor c = RcsApp.instance.getContentResolver().query(JusTexContract.ViewCallsContract.CONTENT_URI,
                new String[]{"peer_number", "multiparty_call_id"}, null, null, "_id DESC");
        assertTrue(c.moveToFirst());
        return c;
    }

    private static boolean notified(int id) {
        NotificationManager nm = (NotificationManager) RcsApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification id counts as posted while the notification manager shadow still holds it.
        return shadowOf(nm).getNotification(id) != null;
    }

    private static boolean awaitAudioMode(int mode) throws InterruptedException {
        AudioManager am = (AudioManager) RcsApp.instance.getSystemService(Context.AUDIO_SERVICE);
        // This polls up to 200 times at 10 ms each, about two seconds. Audio mode changes are not
        // complete after a single idle.
        for (int i = 0; i < 200 && am.getMode() != mode; i++) {
            Thread.sleep(10);
            TestClient.idle();
        }
        return am.getMode() == mode;
    }

    private JusCallActivity talkingTo(String number, boolean video) {
        // Places a call and opens its screen, then has the far end answer. Tests start from a call
        // already in talk.
        CallLauncher.startCall(number, video);
        JusCallActivity a = launched();
        assertTrue(FarEnd.answer(current().getSessionId()));
        TestClient.idle();
        return a;
    }

    @Test
    public void outgoingVoiceCallTalksThenHangsUpAndIsLogged() throws InterruptedException {
        CallLauncher.startCall("2002", false);
        JusCallActivity a = launched();
        assertEquals("2002", text(a, R.id.call_name));
        assertEquals(a.getString(R.string.call_ringing), text(a, R.id.call_state));
        // Notification 101 is present while the call is up. The test later asserts it is gone
        // after hang-up.
        assertTrue(notified(101));
        assertTrue(awaitAudioMode(AudioManager.MODE_IN_COMMUNICATION));

        assertTrue(FarEnd.answer(current().getSessionId()));
        TestClient.idle();
        // After the far end answers, the session state is 6, the state text becomes an mm:ss
        // timer, and the phone vibrates once for 100 ms.
        assertEquals(6, current().getState());
        assertTrue(text(a, R.id.call_state).matches("\\d\\d:\\d\\d"));
        assertEquals("answered: one short vibration", 100,
                shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        click(a.findViewById(R.id.call_operation_end));
        assertTrue(a.isFinishing());
        assertNull(current());
        assertFalse(notified(101));
        assertTrue(awaitAudioMode(AudioManager.MODE_NORMAL));
        Cursor c = lastCall();
        assertEquals("2002", c.getString(0));
        // An answered outgoing call is logged with status 1 and is_incoming 0.
        assertEquals(1, c.getInt(1));
        assertEquals(0, c.getInt(2));
        c.close();
    }

    @Test
    public void outgoingVideoCallRendersLocalAndRemoteVideo() {
        JusCallActivity a = talkingTo("2002", true);
        assertTrue(current().isVideo());
        ViewGroup local = a.findViewById(R.id.call_video_local);
        assertEquals(1, local.getChildCount());
        // applyLocalLayout sizes the preview surface. Its width must exceed its height, matching a
        // landscape capture.
        current().getVideoCallProvider().applyLocalLayout((android.view.SurfaceView) local.getChildAt(0), local);
        ViewGroup.LayoutParams preview = local.getChildAt(0).getLayoutParams();
        assertTrue("the preview has the 640X480 capture's shape", preview.width > preview.height && preview.height > 0);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.call_video_remote)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.call_panel_opration_video).getVisibility());
        View speaker = a.findViewById(R.id.call_panel_opration_video).findViewById(R.id.call_speaker);
        assertFalse(speaker.isSelected());
        click(speaker);
        assertTrue(speaker.isSelected());
        assertTrue(((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        click(a.findViewById(R.id.call_operation_end));
        // A video call is logged with type 2.
        assertEquals(2, lastCall().getInt(4));
    }

    @Test
    public void incomingCallRingsAndIsAnsweredOrRejected() {
        FarEnd.ringIn("3003", false);
        TestClient.idle();
        JusCallActivity a = launched();
        assertEquals(View.VISIBLE, a.findViewById(R.id.call_incoming).getVisibility());
        Vibrator vibrator = (Vibrator) RcsApp.instance.getSystemService(Context.VIBRATOR_SERVICE);
        // An incoming call vibrates until it is answered. Answering brings state 6, stops the
        // vibration and swaps the incoming panel for the call controls.
        assertTrue(shadowOf(vibrator).isVibrating());
        click(a.findViewById(R.id.call_opration_voice_answer));
        assertEquals(6, current().getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(View.VISIBLE, a.findViewById(R.id.call_operation).getVisibility());
        click(a.findViewById(R.id.call_operation_end));

        FarEnd.ringIn("3004", false);
        TestClient.idle();
        a = launched();
        click(a.findViewById(R.id.call_incoming_reject));
        assertTrue(a.isFinishing());
        Cursor c = lastCall();
        assertEquals("3004", c.getString(0));
        // A rejected incoming call is logged with status 3 and is_incoming 1. It is marked read
        // because it was seen on this device.
        assertEquals(3, c.getInt(1));
        assertEquals(1, c.getInt(2));
        assertEquals("rejected here, so seen", 1, c.getInt(3));
        c.close();
    }

    @Test
    public void aSecondCallWaitsWhileTheFirstHasNoScreenYet() {
        FarEnd.ringIn("3003", false);
        TestClient.idle();
        FarEnd.ringIn("3004", false);
        TestClient.idle();
        // Two calls that ring in before any screen is launched are both kept as sessions.
        assertEquals(2, CallSessionManager.getInstance().getSessions().size());
    }

    @Test
    public void typedStartPlacesACallOfThatType() {
        CallSession s = CallSessionManager.getInstance().createCallSession(RcsApp.instance, null);
        // Type 2 places a video call, and the far end sees the session up.
        s.startCallNumberForType("2002", 2);
        assertTrue(FarEnd.isUp(s.getSessionId()));
        assertTrue(s.isVideo());
    }

    @Test
    public void aMemberUpdateKeepsWhatItDoesNotCarry() {
        CallSession s = CallSessionManager.getInstance().createCallSession(RcsApp.instance, null);
        // The second update for 2002 carries no display name. One member remains, and it keeps the
        // name Ann, so the two numbers count as the same member.
        s.updateMember(new RcsCallMember("+862002", "Ann"));
        s.updateMember(new RcsCallMember("2002"));
        assertEquals(1, s.getMembers().size());
        assertEquals("Ann", s.getFirstMember().getDisplayName());
    }

    @Test
    public void unansweredCallEndedByFarEndIsLoggedMissedAndNotified() throws InterruptedException {
        int id = FarEnd.ringIn("3005", false);
        TestClient.idle();
        JusCallActivity a = launched();
        // The far end hangs up with code 487 before an answer. The screen closes and the call is
        // logged with status 3 and is_read 0.
        FarEnd.hangUp(id, 487);
        TestClient.idle();
        assertTrue(a.isFinishing());
        Cursor c = lastCall();
        assertEquals(3, c.getInt(1));
        assertEquals(0, c.getInt(3));
        c.close();
        // The missed-call notification 102 is posted asynchronously, so the test polls for it
        // within the same two-second bound.
        for (int i = 0; i < 200 && !notified(102); i++) {
            Thread.sleep(10);
            TestClient.idle();
        }
        assertTrue(notified(102));
    }

    @Test
    public void inCallButtonsHoldMuteSpeakerDtmfRecordVideoAndTransfer() {
        JusCallActivity a = talkingTo("2002", false);
        int id = current().getSessionId();
        View normal = a.findViewById(R.id.call_panel_operation);

        // Hold moves the session to state 7 and shows the on-hold text. A second tap returns it to
        // 6.
        click(normal.findViewById(R.id.call_hold));
        assertEquals(7, current().getState());
        assertTrue(MtcCall.Mtc_SessHasHeld(id));
        assertEquals(a.getString(R.string.call_on_hold), text(a, R.id.call_state));
        click(normal.findViewById(R.id.call_hold));
        assertEquals(6, current().getState());

        click(normal.findViewById(R.id.call_mute));
        assertTrue(normal.findViewById(R.id.call_mute).isSelected());
        click(normal.findViewById(R.id.call_speaker));
        assertTrue(((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        click(a.findViewById(R.id.call_keypad));
        ViewGroup keypad = a.findViewById(R.id.call_panel_keypad);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        // Row 0 column 0 sends 1 and row 3 column 2 sends #. The far end and the on-screen digits
        // both read "1#".
        click(((ViewGroup) keypad.getChildAt(0)).getChildAt(0));
        click(((ViewGroup) keypad.getChildAt(3)).getChildAt(2));
        assertEquals("1#", FarEnd.dtmf(id));
        assertEquals("1#", text(a, R.id.textview_dtm));
        click(keypad.findViewById(R.id.call_keypad));
        assertEquals(View.VISIBLE, normal.getVisibility());

        click(a.findViewById(R.id.call_record));
        assertTrue(current().isRecording());
        // Recording creates the file at getRecordPath, and the button's selected state follows the
        // recording state.
        assertTrue(new File(current().getRecordPath()).exists());
        assertTrue(a.findViewById(R.id.call_record).isSelected());
        click(a.findViewById(R.id.call_record));
        assertFalse(current().isRecording());
        assertFalse(a.findViewById(R.id.call_record).isSelected());

        // Adding video turns the call into a video call with one local preview view. The later
        // hold toggles use the video panel's own button.
        click(a.findViewById(R.id.call_add_video));
        assertTrue(current().isVideo());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.call_video_local)).getChildCount());

        click(a.findViewById(R.id.call_panel_opration_video).findViewById(R.id.call_hold));
        click(a.findViewById(R.id.call_panel_opration_video).findViewById(R.id.call_hold));
        current().update(1);
        TestClient.idle();
        click(a.findViewById(R.id.call_transfer));
        // Transferring to 2009 closes the screen and takes the original session down at the far
        // end.
        answerDialog("2009");
        assertTrue(a.isFinishing());
        assertFalse(FarEnd.isUp(id));
    }

    @Test
    public void conferenceInvitesKicksAndEnds() {
        CallLauncher.startConferenceByNumbers(new String[]{"4001", "4002", "4003", "4004", "4005", "4006"});
        // Six numbers exceed the member limit. A toast is shown and no call screen is started.
        assertEquals(a().getString(R.string.rcs_call_member_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RcsApp.instance).getNextStartedActivity());

        CallLauncher.startConferenceByNumbers(new String[]{"4001", "4002"});
        JusCallActivity a = launched();
        GridView grid = a.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(a.getString(R.string.multi_connect),
                ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.status)).getText().toString());

        click(a.findViewById(R.id.multi_call_addcall));
        answerDialog("4003");
        assertEquals(3, grid.getAdapter().getCount());

        // A long press on cell 0 and confirming the dialog removes 4001. The grid drops to two
        // members.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(2, grid.getAdapter().getCount());

        click(a.findViewById(R.id.multi_call_end));
        assertTrue(a.isFinishing());
        assertNull(current());
        Cursor c = lastConference();
        // The logged conference lists the members left at the end, 4002 and 4003, joined by ';',
        // with a multiparty link.
        assertEquals("4002;4003", c.getString(0));
        assertFalse(c.isNull(1));
        c.close();
    }

    private static RcsApp a() {
        return RcsApp.instance;
    }

    @Test
    public void twoCallsMergeIntoAConference() {
        JusCallActivity a = talkingTo("2002", false);
        click(a.findViewById(R.id.call_addcall));
        answerDialog("2003");
        // Adding a second call puts the first on hold, state 7, and delivers the new call to the
        // existing screen through newIntent.
        assertEquals(7, current().getState());
        controller.newIntent(shadowOf(RcsApp.instance).getNextStartedActivity());
        TestClient.idle();
        CallSession second = CallSessionManager.getInstance().getSessions().get(1);
        assertTrue(FarEnd.answer(second.getSessionId()));
        TestClient.idle();
        // The merge button appears once the second call is answered. Merging leaves one conference
        // session whose grid shows two members.
        assertEquals(View.VISIBLE, a.findViewById(R.id.call_merge_call).getVisibility());

        click(a.findViewById(R.id.call_merge_call));
        GridView grid = a.findViewById(R.id.gridview);
        assertNotNull(grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(1, CallSessionManager.getInstance().getSessions().size());
        assertTrue(current().isConference());
        click(a.findViewById(R.id.multi_call_end));
        assertTrue(a.isFinishing());
        Cursor c = lastConference();
        assertEquals("2002;2003", c.getString(0));
        assertFalse(c.isNull(1));
        c.close();
    }

    @Test
    public void emptyNumberOrUnregisteredClientIsRefused() {
        CallLauncher.startCall("", false);
        // An empty number is refused with a toast. After the licence is released the client counts
        // as not logged in, so a real number is refused too and no screen starts.
        assertEquals(a().getString(R.string.rcs_call_number_empty), ShadowToast.getTextOfLatestToast());
        LicenseManager.release();
        TestClient.idle();
        CallLauncher.startCall("2002", false);
        assertEquals(a().getString(R.string.rcs_call_not_logined), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RcsApp.instance).getNextStartedActivity());
    }
}
