/*
 * Static entry point that turns a number or a member list into an Intent for the call screen and
 * starts it from the context saved by init, so init must run before any launch. An optional
 * CallUiProvider supplies the activity class, falling back to JusCallActivity, and resolves
 * numbers to members. Single calls go through buildCallIntent, which rejects an empty number or an
 * unregistered client with a toast. Conferences are checked by startConference for the enabled
 * flag, the member count and registration.
 */
package com.zenrimex.rcs.call.module;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenrimex.rcs.call.sdk.CallSession;
import com.zenrimex.rcs.call.sdk.bean.RcsCallMember;
import com.zenrimex.rcs.call.sdk.manager.CallSessionManager;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.uc.R;

import java.util.ArrayList;

public class CallLauncher {
    private static final String TAG = CallLauncher.class.getSimpleName();
    private static Context context;
    private static CallUiProvider callback;

    /**
     * Only startConference reads this flag; when false, conferences are dropped without a toast,
     * while single calls still start.
     */
    public static boolean enabled = true;
    public static boolean showNotification = true;
    public static boolean showBanner = true;

    /**
     * Extra keys are prefixed with the simple class name, e.g. "CallLauncher_EXTRA_IS_VIDEO"; the
     * second group joins without an underscore, e.g. "CallLauncherEXTRA_CONFERENCE_ID", so readers
     * must use these constants rather than literals.
     */
    public static final String CALL_ID_EXTRA = TAG + "_EXTRA_CALL_ID";
    public static final String IS_CONFERENCE_EXTRA = TAG + "EXTRA_IS_CONFERENCE";
    public static final String PEER_NUMBER_EXTRA = TAG + "_EXTRA_PEER_NUMBER";
    public static final String RING_FILE_PATH_EXTRA = TAG + "_EXTRA_RING_FILEPATH";
    public static final String RING_FILE_RAW_ID_EXTRA = TAG + "_EXTRA_RING_FILERAWID";
    public static final String IS_VIDEO_EXTRA = TAG + "_EXTRA_IS_VIDEO";

    public static final String PEER_LIST_NUMBERS_EXTRA = TAG + "EXTRA_PEER_LIST_NUMBERS";
    public static final String CONFERENCE_ID_EXTRA = TAG + "EXTRA_CONFERENCE_ID";
    public static final String IS_SENDER_CALL_EXTRA = TAG + "EXTRA_IS_SENDERCALL";
    public static final String BEGIN_TIME_EXTRA = TAG + "EXTRA_BEGINTIME";
    public static final String CONTACT_ID_EXTRA = TAG + "EXTRA_CONTACT_ID";

    public static void setCallback(CallUiProvider callback) {
        CallLauncher.callback = callback;
    }

    public static CallUiProvider getCallback() {
        return CallLauncher.callback;
    }

    /**
     * Saves the context used for every toast and startActivity here, and initializes the session
     * manager with it.
     */
    public static void init(Context context) {
        CallLauncher.context = context;
        CallSessionManager.getInstance().init(context);
    }

    /**
     * A null intent means buildCallIntent has already shown a toast, so nothing more is done.
     */
    public static void startCall(String dest, boolean isVideo) {
        Intent intent = buildCallIntent(dest, isVideo);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Each number becomes a member from the provider if it knows one, else a bare RcsCallMember.
     * For ["100","200"] with a provider that knows only "100", the list holds the provider's
     * member and a new one for "200".
     */
    public static void startConferenceByNumbers(String[] numbers) {
        ArrayList<RcsCallMember> members = new ArrayList<>(numbers.length);
        for (String number : numbers) {
            RcsCallMember member = null;
            if (getCallback() != null) {
                member = getCallback().findMemberByNumber(number);
            }
            if (member == null) {
                member = new RcsCallMember(number);
            }
            members.add(member);
        }
        startConference(members);
    }

    public static void startConference(ArrayList<RcsCallMember> members) {
        if (!enabled) {
            return;
        }

        if (members == null) {
            return;
        }

        // More than five members is rejected, so five are allowed and six show the limit toast.
        if (members.size() > 5) {
            Toast.makeText(context, R.string.rcs_call_member_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!LoginManager.isRegistered()) {
            Toast.makeText(context, R.string.rcs_call_not_logined, Toast.LENGTH_SHORT).show();
            return;
        }

        // Same activity choice as buildCallIntent: the provider's class if it gives one, else the
        // default.
        Class clsCallActivity = null;
        if (callback != null) {
            clsCallActivity = callback.getCallActivity();
        }

        if (clsCallActivity == null) {
            clsCallActivity = JusCallActivity.class;
        }
        Intent intent = new Intent(context, clsCallActivity);
        // CLEAR_TOP with SINGLE_TOP reuses a call activity already on top instead of stacking a
        // new one; NEW_TASK is required because the saved context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra(PEER_LIST_NUMBERS_EXTRA, members);
        intent.putExtra(CallLauncher.IS_CONFERENCE_EXTRA, true);
        intent.putExtra(CallLauncher.IS_SENDER_CALL_EXTRA, true);
        context.startActivity(intent);

    }

    /**
     * Same checks as startCall, plus the contact id extra when the intent is built.
     */
    public static void startCallWithContact(String dest, boolean isVideo, int contactId) {
        Intent intent = buildCallIntent(dest, isVideo);
        if (intent != null) {
            intent.putExtra(CONTACT_ID_EXTRA, contactId);
            context.startActivity(intent);
        }
    }

    /**
     * Returns null after a toast when the number is empty or the client is not registered;
     * otherwise an intent for a one-to-one call carrying the video flag and peer number.
     */
    private static Intent buildCallIntent(String dest, boolean isVideo) {
        Intent intent = null;
        if (TextUtils.isEmpty(dest)) {
            Toast.makeText(context, R.string.rcs_call_number_empty, Toast.LENGTH_SHORT).show();

        } else if (!LoginManager.isRegistered()) {
            Toast.makeText(context, R.string.rcs_call_not_logined, Toast.LENGTH_SHORT).show();
        } else {
            Class clsCallActivity = null;
            if (callback != null) {
                clsCallActivity = callback.getCallActivity();
            }
            if (clsCallActivity == null) {
                clsCallActivity = JusCallActivity.class;
            }
            intent = new Intent(context, clsCallActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CallLauncher.IS_VIDEO_EXTRA, isVideo);
            intent.putExtra(CallLauncher.PEER_NUMBER_EXTRA, dest);
            intent.putExtra(CallLauncher.IS_CONFERENCE_EXTRA, false);
        }
        return intent;
    }

    /**
     * Of these members, only findMemberByNumber and getCallActivity are called in this file.
     */
    public interface CallUiProvider {
        RcsCallMember findMemberById(int conferenceID, String memberId);

        RcsCallMember findMemberByNumber(String memberId);

        RcsCallMember findMemberForType(int mediaType, String number);

        Class getCallActivity();

        String getCallStatusText(CallSession callSession);

        boolean isVideoCall(CallSession callSession);

        int getCallState(CallSession callSession);

        boolean isOnHold(CallSession callSession);

        void onCallStart(CallSession callSession);

        void onCallRinging(CallSession callSession);

        void onCallEstablished(CallSession callSession);

        void onCallAnswered(CallSession callSession);

        void onCallRejected(CallSession callSession);

        void onCallEnd(CallSession callSession);

        void onCallHold(CallSession callSession);

        void onCallMissed(CallSession callSession);

        void onCallBusy(CallSession callSession);

        void onMemberAdded(CallSession callSession, RcsCallMember member);

        void onMemberUpdated(CallSession callSession, RcsCallMember member);

        void onMemberRemoved(CallSession callSession, RcsCallMember member);

        void onConferenceStarted(CallSession callSession);

        void onConferenceEnded(CallSession callSession);

    }
}
