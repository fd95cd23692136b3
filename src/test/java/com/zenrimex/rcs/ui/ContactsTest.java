/*
 * Tests the contact list, contact info and contact chooser screens under Robolectric, with
 * ContactsProvider registered for the contacts authority before each TestClient starts. Contacts
 * are made through ContactCache and the content resolver, and activities are fully set up. The
 * await helper polls because cache loads and queries land later, through work that TestClient.idle
 * drains. Results are read from adapter rows, shadow dialogs, toasts and started intents.
 */
package com.zenrimex.rcs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrimex.provider.JusTexContract;
import com.zenrimex.rcs.call.module.CallLauncher;
import com.zenrimex.rcs.ui.model.ContactCache;
import com.zenrimex.rcs.ui.model.ContactPhoneCache;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private TestClient client;

    @Before
    public void setUp() {
        // Registered before the client starts, so every contacts query the app makes resolves to
        // this provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        client = TestClient.start();
    }

    @After
    public void tearDown() {
        client.stop();
    }

    /**
     * Polls up to 300 rounds of 10 ms, about three seconds, draining queued work each round, then
     * calls the condition once more inside assertTrue so a timeout fails the test.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            TestClient.idle();
        }
        assertTrue(condition.call());
    }

    /**
     * The id that createContact returns is used as the raw contact for each further number, and
     * callers also use it as the contact id; at least one number is needed, since the first is
     * read unguarded.
     */
    static long contact(String name, String... numbers) {
        long id = ContactCache.createContact(name, numbers[0]);
        for (int i = 1; i < numbers.length; i++) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, numbers[i]);
            RcsApp.instance.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        }
        // The contact caches drop what they held once the change reaches them.
        TestClient.idle();
        return id;
    }

    /**
     * setup runs the activity through create, start and resume; the idle after it lets loads begun
     * there deliver.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestClient.idle();
        return activity;
    }

    /**
     * The list fragment is looked up in the window's content container.
     */
    private static ContactsFragment fragment(Activity host) {
        return (ContactsFragment) host.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Intents started through the application context, such as calls, are read here; ones started
     * from an activity are read from that activity's shadow.
     */
    private static Intent next() {
        return shadowOf(RcsApp.instance).getNextStartedActivity();
    }

    /**
     * Clicks the item at that index in the newest dialog and drains the work the choice queued.
     */
    private static void clickDialogItem(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(which);
        TestClient.idle();
    }

    @Test
    public void contactListHasSectionsCountAndSearchNarrowsIt() throws Exception {
        contact("Alice", "1001");
        contact("Bob", "1002");
        contact("Bella", "1003");
        final ChooseContactActivity host = open(ChooseContactActivity.class,
                new Intent().putExtra("contacts_choose_mode", 0));
        final ListView list = host.findViewById(R.id.listView_contacts);
        // Three contacts give four rows: Alice, Bella and Bob in name order, then a trailing count
        // row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        ListAdapter adapter = list.getAdapter();
        // Row 0 is Alice under header A; row 1 is Bella, who shows a new header and no divider;
        // Bob at row 2 shares her section, so his header is hidden.
        assertEquals("A", text(adapter.getView(0, null, list), R.id.textView_section_title));
        assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.layout_section).getVisibility());
        View bob = adapter.getView(2, null, list);
        assertEquals("Bob", text(bob, R.id.contact_item_name));
        assertEquals(View.GONE, bob.findViewById(R.id.layout_section).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, list).findViewById(R.id.list_divider).getVisibility());
        assertEquals("3 contacts", text(adapter.getView(3, null, list), R.id.contact_item_count_text));

        ContactsFragment contacts = fragment(host);
        // Search mode is entered with a null menu item; a query then narrows the rows to the
        // matches plus the count row, and it matches by number too, as 1002 finds Bob.
        contacts.onMenuItemActionExpand(null);
        contacts.onQueryTextChange("Bel");
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("1 contact found", text(list.getAdapter().getView(1, null, list), R.id.contact_item_count_text));
        contacts.onQueryTextChange("1002");
        await(() -> list.getAdapter().getCount() == 2
                && "Bob".equals(text(list.getAdapter().getView(0, null, list), R.id.contact_item_name)));
        // No match leaves zero rows, without a count row, and shows the not-found view; collapsing
        // restores all four.
        contacts.onQueryTextChange("zzz");
        await(() -> list.getAdapter().getCount() == 0
                && host.findViewById(R.id.contacts_empty_contact_not_found).getVisibility() == View.VISIBLE);
        contacts.onMenuItemActionCollapse(null);
        await(() -> list.getAdapter().getCount() == 4);

        // Two contacts made back to back must give six rows, five contacts plus the count; the
        // later sleep and idle let any late reload land, and the count must stay six.
        ContactCache.createContact("Cora", "1004");
        ContactCache.createContact("Cy", "1005");
        await(() -> list.getAdapter().getCount() == 6);
        Thread.sleep(300);
        TestClient.idle();
        assertEquals("each contact once", 6, list.getAdapter().getCount());
    }

    @Test
    public void contactInfoCallsMessagesEditsBlocksAndDeletes() throws Exception {
        // Two numbers give four rows on the first page of the view pager.
        final long id = contact("Carol", "2001", "2002");
        final InfoActivity info = open(InfoActivity.class, new Intent().putExtra("contact_id", (int) id));
        await(() -> "Carol".equals(text(info.getWindow().getDecorView(), R.id.textView_name)));
        assertEquals("Carol", info.getActionBar().getTitle().toString());
        assertEquals(R.drawable.thumb, shadowOf(((android.widget.ImageView) info.findViewById(R.id.imageView_head))
                .getDrawable()).getCreatedFromResId());
        final ListView rows = (ListView) ((android.support.v4.view.ViewPager) info.findViewById(R.id.view_pager)).getChildAt(0);
        await(() -> rows.getAdapter().getCount() == 4);
        // Call buttons start disabled while nobody is registered.
        assertFalse(rows.getAdapter().getView(0, null, rows).findViewById(R.id.button_voice_call).isEnabled());

        client.login("1001");
        // Passing the shown row back as the view to reuse rebinds it, and after login the buttons
        // come back enabled.
        View first = rows.getAdapter().getView(0, rows.getChildAt(0), rows);
        assertTrue("enabled again once registered", first.findViewById(R.id.button_voice_call).isEnabled());
        // The video call goes out through the application context with the first number and the
        // video flag set.
        first.findViewById(R.id.button_video_call).performClick();
        Intent call = next();
        assertEquals("2001", call.getStringExtra(CallLauncher.PEER_NUMBER_EXTRA));
        assertTrue(call.getBooleanExtra(CallLauncher.IS_VIDEO_EXTRA, false));

        // In the row 2 dialog, item 1 dials 2002; in the row 3 dialog, item 0 texts 2001.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.list_item).performClick();
        clickDialogItem(1);
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2002", dial.getDataString());
        rows.getAdapter().getView(3, null, rows).findViewById(R.id.list_item).performClick();
        clickDialogItem(0);
        assertEquals("smsto:2001", shadowOf(info).getNextStartedActivity().getDataString());

        shadowOf(info).clickMenuItem(R.id.action_contact_edit);
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), edit.getData());

        // Blocking adds every number of the contact to the block list; after the menu is rebuilt
        // the same item reads unblock, and a second click lifts the block.
        shadowOf(info).clickMenuItem(R.id.action_contact_block);
        assertTrue(JusTexContract.NumbersContract.isBlackNumber(info, "2001"));
        assertTrue(JusTexContract.NumbersContract.isBlackNumber(info, "2002"));
        info.invalidateOptionsMenu();
        TestClient.idle();
        assertEquals(info.getString(R.string.unblock),
                shadowOf(info).getOptionsMenu().findItem(R.id.action_contact_block).getTitle().toString());
        shadowOf(info).clickMenuItem(R.id.action_contact_block);
        assertFalse(JusTexContract.NumbersContract.isBlackNumber(info, "2001"));

        // Confirming delete finishes the screen at once, while the row leaves the provider later,
        // so the query is polled.
        shadowOf(info).clickMenuItem(R.id.action_contact_delete);
        AlertDialog del = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        del.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestClient.idle();
        assertTrue(info.isFinishing());
        await(() -> {
            Cursor c = RcsApp.instance.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    null, "_id=?", new String[]{String.valueOf(id)}, null);
            boolean gone = c.getCount() == 0;
            c.close();
            return gone;
        });
    }

    @Test
    public void contactInfoLeftBeforeItsLookupAnswersIsDropped() throws Exception {
        contact("Gail", "6101");
        // Tasks on AsyncTask's serial executor run one after another, so the task waiting on the
        // latch holds back anything the info screen queues there until the screen has been paused,
        // stopped and destroyed. Releasing the latch and draining 30 rounds of 10 ms lets any late
        // answer arrive; with no assertions, the test passes if handling it throws nothing.
        CountDownLatch lookupsWait = new CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                lookupsWait.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("phone", "6101"))
                .setup().pause().stop().destroy();
        lookupsWait.countDown();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            TestClient.idle();
        }
    }

    @Test
    public void aContactWithoutNumbersHasNoPhonesEachTime() throws Exception {
        // An empty raw contact row has no phone numbers; its inserted id is what loadPhones is
        // asked about.
        int id = (int) ContentUris.parseId(RcsApp.instance.getContentResolver().insert(
                ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        TestClient.idle();
        final List<Object> answers = new ArrayList<>();
        // A null answer is recorded as none, so the list shows how many answers came and whether
        // each was empty.
        ContactPhoneCache.PhoneResultCallback callback = (token, phones) -> answers.add(phones == null ? "none" : phones);
        ContactPhoneCache.loadPhones(null, id, callback);
        await(() -> answers.size() == 1);
        // The second request is checked without waiting, so its answer must arrive within the
        // call, and it must again be none.
        ContactPhoneCache.loadPhones(null, id, callback);
        assertEquals(Arrays.asList("none", "none"), answers);
    }

    @Test
    public void unknownNumbersAreAddedAsContactOrGroup() throws Exception {
        // A single unknown number is added straight away as one phone row.
        InfoActivity info = open(InfoActivity.class, new Intent().putExtra("phone", "3005"));
        shadowOf(info).clickMenuItem(R.id.action_contact_add);
        Cursor one = RcsApp.instance.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "data1=?", new String[]{"3005"}, null);
        assertEquals(1, one.getCount());
        one.close();

        // Numbers joined by a semicolon are added as a group: the dialog asks for a name, and
        // after the ok toast both numbers exist as phone rows.
        InfoActivity group = open(InfoActivity.class, new Intent().putExtra("phone", "3006;3007"));
        shadowOf(group).clickMenuItem(R.id.action_contact_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText("Team");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> group.getString(R.string.contact_add_ok).equals(ShadowToast.getTextOfLatestToast()));
        Cursor members = RcsApp.instance.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "data1 IN (?, ?)", new String[]{"3006", "3007"}, null);
        assertEquals(2, members.getCount());
        members.close();
    }

    @Test
    public void historyPageListsThatNumbersCalls() throws Exception {
        // Two calls from 4001, with statuses 1 and 3; begin times differ by status, the status 3
        // call has zero duration and the other lasts 65 seconds.
        for (int status : new int[]{1, 3}) {
            ContentValues call = new ContentValues();
            call.put("peer_number", "4001");
            call.put("type", 1);
            call.put("status", status);
            call.put("begin_time", 1700000000L + status);
            call.put("duration", status == 3 ? 0 : 65);
            call.put("is_incoming", 1);
            call.put("is_read", 1);
            RcsApp.instance.getContentResolver().insert(JusTexContract.CallsContract.CONTENT_URI, call);
        }
        // Waits until the call log grouping has both calls under 4001, since those items are what
        // the history page is given.
        await(() -> !RecentCallLogs.callGroups.isEmpty() && "4001".equals(RecentCallLogs.callGroups.get(0).number)
                && RecentCallLogs.callGroups.get(0).items.size() == 2);
        InfoActivity info = open(InfoActivity.class, new Intent().putExtra("phone", "4001").putExtra("type", 1)
                .putParcelableArrayListExtra("log_list", RecentCallLogs.callGroups.get(0).items));
        ListView history = (ListView) ((android.support.v4.view.ViewPager) info.findViewById(R.id.view_pager)).getChildAt(1);
        assertEquals(2, history.getAdapter().getCount());
        // Row 0 reads as a missed voice call, and row 1 shows the 65 second call as 01min05s.
        View missed = history.getAdapter().getView(0, null, history);
        assertEquals("Missed voice call", text(missed, R.id.history_type));
        assertEquals("01min05s", text(history.getAdapter().getView(1, null, history), R.id.history_duration));
    }

    @Test
    public void choosingAContactAsksForTheNumberAndAppliesThePrefix() throws Exception {
        final long id = contact("Dave", "5001", "5002");
        SettingsPrefs.setVideoCaptureEnabled(true);
        // A prefix is set and ask-before-call is on, but the prefix itself is not yet enabled, so
        // the second number comes back unchanged along with the contact id.
        SettingsPrefs.setPrefixString("17951");
        SettingsPrefs.setPrefixAskBeforeCall(true);
        ChooseContactActivity choose = chooseSecondNumber();
        assertTrue("the prefix is off", choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("5002", shadowOf(choose).getResultIntent().getStringExtra("choosed_phone"));
        assertEquals(id, shadowOf(choose).getResultIntent().getIntExtra("choosed_contact", -1));

        // Once the prefix is enabled, choosing asks first; item 0 prepends the prefix, giving
        // 17951 followed by 5002.
        SettingsPrefs.setPrefixEnabled(true);
        choose = chooseSecondNumber();
        clickDialogItem(0);
        assertEquals("179515002", shadowOf(choose).getResultIntent().getStringExtra("choosed_phone"));
    }

    /**
     * Opens the chooser and waits until rows are laid out, then notes the current dialog so a new
     * one can be told apart. It taps the first contact and picks item 1, its second number, from
     * the dialog that appears.
     */
    private static ChooseContactActivity chooseSecondNumber() throws Exception {
        ChooseContactActivity choose = open(ChooseContactActivity.class, ChooseContactActivity.buildIntent(RcsApp.instance));
        final ListView list = choose.findViewById(R.id.listView_contacts);
        await(() -> list.getChildCount() > 1);
        final android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        list.getChildAt(0).findViewById(R.id.layout_contact).performClick();
        await(() -> ShadowAlertDialog.getLatestDialog() != before);
        clickDialogItem(1);
        return choose;
    }
}
