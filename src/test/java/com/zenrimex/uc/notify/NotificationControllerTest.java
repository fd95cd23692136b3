/*
 * Tests that NotificationController, once attached to the application, shows and cancels its
 * notifications as CallStateTracker reports calls, CallEventPoster reports login state and
 * MissedCallEvent is posted on the EventBus. setUp resets the per-process models, attaches the
 * controller and initialises both posters; tearDown detaches the controller so each test starts
 * with a fresh attach. The ids checked are 100 for login, 101 for an ongoing call and 102 for
 * missed calls.
 */
package com.zenrimex.uc.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.zenrimex.provider.JusTexContract.CallsContract;
import com.zenrimex.rcs.ui.TestClient;
import com.zenrimex.uc.middleware.state.CallEventPoster;
import com.zenrimex.uc.middleware.state.CallStateTracker;
import com.zenrimex.uc.ui.MissedCallEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Rebinds the call-log model to this test's application and clears the phone cache, so
        // missed-call counts read only rows inserted by this test.
        TestClient.restartModels();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationController.getInstance().attach(app);
        CallStateTracker.init(app);
        CallEventPoster.init(app);
    }

    @After
    public void tearDown() {
        NotificationController.getInstance().detach();
    }

    /** Waits for the count that runs off the main thread, then delivers it on the main looper. */
    private Notification awaitNotification(int id) throws InterruptedException {
        // Tries up to 200 times with a 10 ms sleep each, about two seconds at most; the sleep lets
        // the background count finish and the idle delivers what it posted to the main looper. A
        // null return therefore costs the full wait, which the disabled case relies on.
        for (int i = 0; i < 200 && notifications.getNotification(id) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return notifications.getNotification(id);
    }

    /**
     * Inserts one call row with the status and unread flag that the missed-call count includes;
     * two such rows produce the title "2 missed calls" checked below.
     */
    private void insertMissedCall() {
        ContentValues values = new ContentValues();
        values.put("peer_number", "1001");
        values.put("status", 3);
        values.put("is_read", 0);
        app.getContentResolver().insert(CallsContract.CONTENT_URI, values);
    }

    @Test
    public void answeredCallShowsAndCancelsCallNotification() {
        CallStateTracker.startCall(7);
        // Checked without idling the looper, so starting a call must post notification 101 on the
        // calling thread.
        assertNotNull(notifications.getNotification(101));
        CallStateTracker.answerCall(7);
        // A second call that starts and ends while call 7 is still up must not cancel the shared
        // call notification.
        CallStateTracker.startCall(8);
        CallStateTracker.endCall(8);
        assertNotNull("one call is left", notifications.getNotification(101));
        CallStateTracker.endCall(7);
        assertNull(notifications.getNotification(101));
        // Once the last call has ended, the tracker reports no active state.
        assertEquals(0, CallStateTracker.getActiveState());
    }

    @Test
    public void unansweredCallCountsMissedCallsAndEventsToggleIt() throws InterruptedException {
        insertMissedCall();
        insertMissedCall();
        CallStateTracker.startCall(9);
        // A call that starts and ends without being answered triggers the missed-call count, which
        // runs off the main thread and so needs awaitNotification.
        CallStateTracker.endCall(9);
        Notification missed = awaitNotification(102);
        assertNotNull(missed);
        assertEquals("2 missed calls", missed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.zenrimex.rcs.ui.MainActivity",
                shadowOf(missed.contentIntent).getSavedIntent().getComponent().getClassName());

        // Event value 1 cancels notification 102 at once and disables it, so the next unanswered
        // call stays silent; event value 0 below turns it back on.
        EventBus.getDefault().post(new MissedCallEvent(1));
        assertNull(notifications.getNotification(102));
        CallStateTracker.startCall(10);
        CallStateTracker.endCall(10);
        assertNull("disabled", awaitNotification(102));

        EventBus.getDefault().post(new MissedCallEvent(0));
        CallStateTracker.startCall(11);
        CallStateTracker.endCall(11);
        assertNotNull(awaitNotification(102));
    }

    @Test
    public void loginStateShowsAndCancelsLoginNotification() {
        // Login states 2 and 1 both keep notification 100 shown; 5 and 0 each cancel it, the
        // latter right after a 2 has shown it again.
        CallEventPoster.postLoginState(2, 0);
        assertNotNull(notifications.getNotification(100));
        CallEventPoster.postLoginState(1, 0);
        assertNotNull(notifications.getNotification(100));
        CallEventPoster.postLoginState(5, 0);
        assertNull(notifications.getNotification(100));
        CallEventPoster.postLoginState(2, 0);
        CallEventPoster.postLoginState(0, 0);
        assertNull(notifications.getNotification(100));
    }
}
