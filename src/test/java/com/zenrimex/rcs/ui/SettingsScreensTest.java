/*
 * Robolectric tests for the settings-side screens: the settings list, ringtone picker, account
 * page, advanced options, codec list with drag reordering, prefix screen, first-run login and
 * account list. Preferences are driven by calling their click and change listeners directly, not
 * through touch. The stored values are then read back from SettingsPrefs, RcsSettings or the SDK's
 * own getters. setUp starts a TestClient and gives every media source a fixed duration so ringtone
 * previews can prepare and play; tearDown stops the client. Tests of account screens log in first
 * so that a current user's profile exists to write to.
 */
package com.zenrimex.rcs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrimex.cmcc.app.lemon.MtcCallDb;
import com.zenrimex.cmcc.app.lemon.MtcProf;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.settings.RcsSettings;
import com.zenrimex.rcs.ui.view.DragListView;
import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.uc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private TestClient client;

    @Before
    public void setUp() {
        client = TestClient.start();
        // Every data source reports a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare and play ringtone previews at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    @After
    public void tearDown() {
        client.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create through resume, and the idle then lets posted work finish before the
        // activity is inspected.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestClient.idle();
        return activity;
    }

    private static Preference pref(Activity activity, String key) {
        // Each of these screens hosts a PreferenceFragment in the content view; the cast depends
        // on that.
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        return ((PreferenceFragment) fragment).findPreference(key);
    }

    private static void click(Preference preference) {
        // Calls the click listener directly, so each preference clicked here must have one set.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        TestClient.idle();
    }

    private static boolean change(Preference preference, Object value) {
        // Returns the listener's verdict; false means the value was refused, which the range test
        // checks.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * Reads intents started through the application context, as the static start helpers use.
     */
    private static Intent next() {
        return shadowOf(RcsApp.instance).getNextStartedActivity();
    }

    /**
     * Reads intents started from the given activity's own context.
     */
    private static Intent nextFrom(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsRingtoneTogglesShareFeedbackAndAbout() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        // Before any choice, the ringtone summary shows the default tone's name.
        assertEquals(RcsApp.instance.getString(R.string.spring_ding_dong), pref(settings, "ringtone").getSummary());
        click(pref(settings, "ringtone"));
        assertEquals(RingActivity.class.getName(), nextFrom(settings).getComponent().getClassName());

        change(pref(settings, "confirm_before_call"), true);
        change(pref(settings, "vibrate_while_conntected"), true);
        assertTrue(SettingsPrefs.isConfirmBeforeCall());
        assertTrue(SettingsPrefs.isVibrateWhileConnected());

        click(pref(settings, "share"));
        AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        share.findViewById(R.id.share_facebook).performClick();
        Intent facebook = nextFrom(settings);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(RcsApp.instance.getString(R.string.googlepaly_uri), facebook.getDataString());
        share.findViewById(R.id.share_sms).performClick();
        assertEquals("smsto:", nextFrom(settings).getDataString());
        share.findViewById(R.id.share_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextFrom(settings).getAction());
        // With activity checking on, a start that no installed app can resolve opens nothing, so
        // the SMS share starts no intent; checking is turned off again right after.
        shadowOf(RcsApp.instance).checkActivities(true);
        share.findViewById(R.id.share_sms).performClick();
        assertEquals("no messaging app: nothing opens", null, nextFrom(settings));
        shadowOf(RcsApp.instance).checkActivities(false);

        click(pref(settings, "feedback"));
        FeedbackActivity feedback = open(FeedbackActivity.class, nextFrom(settings));
        // Send stays disabled while the feedback text is empty and is enabled once text is typed.
        assertFalse(shadowOf(feedback).getOptionsMenu().findItem(R.id.action_send).isEnabled());
        ((EditText) feedback.findViewById(R.id.editText_feedback)).setText("Works well");
        assertTrue(shadowOf(feedback).getOptionsMenu().findItem(R.id.action_send).isEnabled());
        // Sending shows the thank-you toast and finishes the screen.
        shadowOf(feedback).clickMenuItem(R.id.action_send);
        assertEquals(RcsApp.instance.getString(R.string.thank_for_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        click(pref(settings, "about"));
        AboutActivity about = open(AboutActivity.class, nextFrom(settings));
        assertEquals("RCS Phone", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    private static MediaPlayer preview(ListView list) throws ReflectiveOperationException {
        // Reads the adapter's private preview player by reflection; the list's adapter must be a
        // RingtoneAdapter.
        Field player = RingtoneAdapter.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(list.getAdapter());
    }

    @Test
    public void ringtoneTapPreviewsAndSavesAndTheChosenOneTogglesThePreview() throws ReflectiveOperationException {
        ActivityController<RingActivity> ring = Robolectric.buildActivity(RingActivity.class).setup();
        // The ring list is the first child of the content view.
        ListView list = (ListView) ((ViewGroup) ring.get().findViewById(android.R.id.content)).getChildAt(0);
        TestClient.idle();
        // Tapping a row saves that tone as the ringtone and starts its preview.
        list.getChildAt(1).findViewById(R.id.ring_item).performClick();
        TestClient.idle();
        assertEquals(R.raw.ringtone_waking_up, SettingsPrefs.getRingtone());
        assertTrue(preview(list).isPlaying());
        // Tapping the row that is already chosen toggles the preview, pausing it and then playing
        // it again.
        list.getChildAt(1).findViewById(R.id.ring_item).performClick();
        assertFalse(preview(list).isPlaying());
        list.getChildAt(1).findViewById(R.id.ring_item).performClick();
        assertTrue(preview(list).isPlaying());
        // Pausing the activity stops the preview.
        ring.pause();
        assertFalse("leaving stops the preview", preview(list).isPlaying());
    }

    @Test
    public void accountPageWritesEachFieldToTheSavedProfile() {
        client.login("1001");
        // start launches through the application context, so the page is built from next().
        AccountActivity.start(RcsApp.instance, "1001");
        ActivityController<AccountActivity> page = Robolectric.buildActivity(AccountActivity.class, next()).setup();
        AccountActivity account = page.get();
        assertEquals("1001", ((EditTextPreference) pref(account, "account_username")).getText());
        // The password summary is shown masked.
        assertEquals("••••••", pref(account, "account_password").getSummary());
        change(pref(account, "account_nickname"), "Ann");
        change(pref(account, "account_authname"), "ann");
        change(pref(account, "account_regrealm"), "example.org");
        change(pref(account, "advanced_sip_transport_type"), "TCP");
        change(pref(account, "advanced_sip_port"), "5070");
        // An empty port after 5070 leaves 5070 stored, so blank values are not saved.
        change(pref(account, "advanced_sip_port"), "");
        change(pref(account, "account_regtype"), "IMS");
        change(pref(account, "account_reg_no_digest"), true);
        assertTrue(((CheckBoxPreference) pref(account, "account_reg_no_digest")).isChecked());
        // Pausing the page saves the profile.
        page.pause();

        RcsSettings settings = RcsSettings.getInstance();
        // Switching to another user and back makes the assertions read the profile as reloaded.
        settings.open("2009");
        settings.open("1001");
        assertEquals("Ann", settings.getNickName());
        assertEquals("ann", settings.getAuthName());
        assertEquals("example.org", settings.getSipRegRealm());
        // The TCP transport is stored as 1, and the IMS registration type below is also stored as
        // 1.
        assertEquals(1, settings.getSipRegTpt());
        assertEquals(5070, settings.getSipRegTcpPort());
        assertEquals(1, settings.getRegSrvType());
        assertTrue(settings.isRegNoDigest());

        click(pref(account, "account_advanced"));
        assertEquals(AccountAdvancedActivity.class.getName(), nextFrom(account).getComponent().getClassName());
        click(pref(account, "account_prefix"));
        assertEquals(PrefixActivity.class.getName(), nextFrom(account).getComponent().getClassName());
    }

    @Test
    public void advancedOptionsWriteSettingsAndRefuseOutOfRangeValues() {
        client.login("1001");
        ActivityController<AccountAdvancedActivity> page = Robolectric.buildActivity(AccountAdvancedActivity.class).setup();
        AccountAdvancedActivity advanced = page.get();
        assertEquals("0", pref(advanced, "advanced_mdm_version").getSummary());
        // The frame rate accepts 25 and refuses 31, with a toast naming the range 1 to 30.
        assertTrue(change(pref(advanced, "advanced_video_framerate"), "25"));
        assertFalse(change(pref(advanced, "advanced_video_framerate"), "31"));
        assertEquals(String.format(RcsApp.instance.getString(R.string.advanced_popup_message), 1, 30),
                ShadowToast.getTextOfLatestToast());
        change(pref(advanced, "advanced_audio_amr_bitrate"), "7950");
        change(pref(advanced, "advanced_media_rtcpmux"), true);
        change(pref(advanced, "advanced_heartbeat"), "CRLF");
        change(pref(advanced, "advanced_video_resolution"), "1280X720");
        change(pref(advanced, "advanced_ps_heartbeat"), "60");
        page.pause();

        RcsSettings settings = RcsSettings.getInstance();
        settings.open("2009");
        settings.open("1001");
        assertEquals(25, settings.getVideoFramerate());
        assertEquals(7950, MtcCallDb.Mtc_CallDbGetAmrBitrate());
        assertTrue(settings.isAudioRtcpMuxEnable());
        // The CRLF heartbeat is stored as keep-alive type 2, and "1280X720" is split at the X into
        // width and height.
        assertEquals(2, settings.getKeepAliveType());
        assertEquals(1280, settings.getVideoWidth());
        assertEquals(720, settings.getVideoHeight());
        assertEquals(60, settings.getHeartbeatTmr());

        click(pref(advanced, "advanced_audio_codec"));
        // The audio codec entry opens the codec list with type 0.
        assertEquals(0, nextFrom(advanced).getIntExtra("codec_type", -1));
        // Clicking the version entry, whose summary read "0", sets the SDK's MMP version to 1.
        pref(advanced, "advanced_mdm_version").getOnPreferenceClickListener()
                .onPreferenceClick(pref(advanced, "advanced_mdm_version"));
        assertEquals(1, com.zenrimex.cmcc.app.lemon.MtcVer.Mtc_GetMmpVersion());
    }

    @Test
    public void codecListReordersAndEnablesIntoTheSdkDatabase() {
        client.login("1001");
        CodecActivity codecs = open(CodecActivity.class, new Intent().putExtra("codec_type", 0));
        // The starting enabled audio codecs, in order.
        assertEquals(Arrays.asList("AMR", "PCMA", "PCMU"), RcsSettings.getInstance().getAudioCodecs());
        // Moving item 1 to 0 swaps the first two codecs in the stored order.
        codecs.onItemMoved(1, 0);
        assertEquals(Arrays.asList("PCMA", "AMR", "PCMU"), RcsSettings.getInstance().getAudioCodecs());
        ListView list = codecs.findViewById(R.id.codec_list);
        // The last row is a codec that is not yet enabled; checking it appends it to the stored
        // list, and unchecking AMR at index 1 removes it.
        View opus = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((android.widget.CheckBox) opus.findViewById(R.id.codec_enabled)).setChecked(true);
        View amr = list.getAdapter().getView(1, null, list);
        ((android.widget.CheckBox) amr.findViewById(R.id.codec_enabled)).setChecked(false);
        assertEquals(Arrays.asList("PCMA", "PCMU", "opus"), RcsSettings.getInstance().getAudioCodecs());
    }

    private static MotionEvent touch(int action, DragListView list, int y) {
        // The touch lands 20 px inside the list's right edge, where a press starts a drag in these
        // tests.
        return MotionEvent.obtain(0, 0, action, list.getWidth() - 20, y, 0);
    }

    private static void drag(DragListView list, int fromY, int toY) {
        // Down goes through intercept, which starts the drag; up through onTouchEvent drops the
        // row at toY.
        list.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, list, fromY));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, list, toY));
    }

    /** The list as high as that many rows, as on a small screen. */
    private static void shrink(DragListView list, int rows) {
        // The row height times the row count sets the list height, and 100 ms of looper time lets
        // the layout pass run.
        list.getLayoutParams().height = list.getChildAt(0).getHeight() * rows;
        list.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    @Test
    public void codecHandleDragsARowToWhereItIsDropped() {
        client.login("1001");
        CodecActivity codecs = open(CodecActivity.class, new Intent().putExtra("codec_type", 0));
        DragListView list = codecs.findViewById(R.id.codec_list);
        ShadowWindowManagerImpl windows = Shadow.extract(codecs.getSystemService(Context.WINDOW_SERVICE));
        int shown = windows.getViews().size();
        // Starting a drag adds one overlay view to the window manager; cancelling removes it
        // again.
        list.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, list, 10));
        assertEquals(shown + 1, windows.getViews().size());
        list.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, list, 10));
        assertEquals("a cancelled drag leaves no overlay", shown, windows.getViews().size());

        shrink(list, 2);
        // Scrolling by the second row's top makes position 1 the first row shown, so child 1 is
        // now position 2.
        list.scrollListBy(list.getChildAt(1).getTop());
        assertEquals(1, list.getFirstVisiblePosition());
        // Dropping the position-2 row at y 10 puts it at position 1, the first row shown.
        drag(list, list.getChildAt(1).getTop() + 10, 10);
        assertEquals("PCMU onto the first row shown", Arrays.asList("AMR", "PCMU", "PCMA"),
                RcsSettings.getInstance().getAudioCodecs());

        // With one row visible, dropping a row where it was picked up leaves the order unchanged.
        shrink(list, 1);
        assertEquals(1, list.getChildCount());
        drag(list, 10, 10);
        assertEquals(Arrays.asList("AMR", "PCMU", "PCMA"), RcsSettings.getInstance().getAudioCodecs());
    }

    @Test
    public void prefixScreenWritesSettingsPrefs() {
        PrefixActivity prefix = open(PrefixActivity.class, null);
        // The enable toggle stays disabled until a prefix number is set, and an empty number
        // disables it again.
        assertFalse(pref(prefix, "prefix_enabled").isEnabled());
        change(pref(prefix, "prefix_number"), "17951");
        assertTrue(pref(prefix, "prefix_enabled").isEnabled());
        change(pref(prefix, "prefix_enabled"), true);
        change(pref(prefix, "prefix_ask_before_dial"), true);
        assertEquals("17951", SettingsPrefs.getPrefixString());
        assertTrue(SettingsPrefs.isPrefixEnabled());
        assertTrue(SettingsPrefs.isPrefixAskBeforeCall());
        change(pref(prefix, "prefix_number"), "");
        assertEquals("", SettingsPrefs.getPrefixString());
        assertFalse(pref(prefix, "prefix_enabled").isEnabled());
    }

    @Test
    public void firstRunLoginWritesAccountAndLogsInAndRefusesEmptyFields() {
        AccountLoginActivity login = open(AccountLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_username)).setText("1005");
        ((EditText) login.findViewById(R.id.login_registrar)).setText("127.0.0.1");
        login.findViewById(R.id.login_button).performClick();
        TestClient.idle();
        // client.states holds each reported registration state; element 1 of the last entry is its
        // reason code, and the screen stays open.
        assertEquals(57603, client.states.get(client.states.size() - 1)[1]);
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        TestClient.idle();
        assertTrue(LoginManager.isRegistered());
        assertEquals("127.0.0.1", RcsSettings.getInstance().getSipRegIp());
        assertTrue(MtcProf.Mtc_ProfExistUser("1005"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountListShowsStoredProfilesAndOpensThePickedOne() {
        // Each login stores a profile, so the list shows two, with 1002 at index 1.
        client.login("1001").login("1002");
        AccountListActivity.start(RcsApp.instance);
        AccountListActivity list = open(AccountListActivity.class, next());
        assertEquals(2, list.getListView().getAdapter().getCount());
        assertEquals("1002", list.getListView().getAdapter().getItem(1));
        // Picking a row opens that account's page and makes it the current user.
        shadowOf(list.getListView()).performItemClick(1);
        AccountActivity account = open(AccountActivity.class, next());
        assertEquals("1002", account.getTitle().toString());
        assertEquals("1002", RcsSettings.getInstance().getCurrentUser());
    }
}
