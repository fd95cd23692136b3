/*
 * Turns keypad presses into key events on an EditText and copies its text into a TextView after
 * each change; the call buttons read the number from that TextView. Each text change starts a
 * ContactCache lookup, and the result, delivered to onResult, decides whether the add-contact
 * label offers saving the number or shows the matched name, and supplies the contact id passed to
 * calls. Voice and video buttons start calls through CallLauncher, with '#' separating up to five
 * numbers for a voice conference, while the regular-call button dials through ContactActions. A
 * broadcast receiver and a LoginManager listener are registered in onActivityCreated and removed
 * in onDestroy, and the registration state decides which set of call buttons is visible.
 */
package com.zenrimex.rcs.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.rcs.call.module.CallLauncher;
import com.zenrimex.rcs.login.listener.LoginStateListener;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.ui.model.ContactCache;
import com.zenrimex.rcs.ui.model.ContactCache.ContactCallback;
import com.zenrimex.rcs.ui.model.ContactCache.ContactItem;
import com.zenrimex.rcs.utils.ContactActions;
import com.zenrimex.rcs.utils.PhoneNumberUtils2;
import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.uc.R;

import java.util.Timer;

@SuppressLint("HandlerLeak")
public class DialpadFragment extends Fragment implements TextWatcher, LoginStateListener, ContactCallback {

    /**
     * Receives the key events from sendKey and owns the cursor; every change to it is copied into
     * phoneTextView.
     */
    private EditText phoneEditText;

    /**
     * Copy of phoneEditText's text; calls and the participant limit check read the number from
     * here.
     */
    private TextView phoneTextView;

    private TextView addContactView;

    private ImageButton countryCodeButton;

    private ImageButton deleteButton;

    private ImageButton deleteButton2;

    private ImageButton chooseContactButton;

    private View chooseMultiContactsLayout;

    private View ipCallLayout;

    private View regularCallLayout;

    private View regularCallButton;

    private Timer timer;

    /**
     * Set by a long press on 0 after it types '+', so the click that ends the same press does not
     * also type '0'; cleared at the end of the next keypad click that does not return early.
     */
    private Boolean plusPending = false;

    /**
     * Read from a boolean resource in onActivityCreated; when true, the star key types '.' instead
     * of '*'.
     */
    private boolean starReplaced = false;

    /**
     * Read from a boolean resource in onActivityCreated; when true, the pound key types '@'
     * instead of '#'.
     */
    private boolean poundReplaced = false;

    /**
     * Contact id returned by the chooser. It is nonzero only between onActivityResult and the
     * onTextChanged call that its setText triggers, which looks the contact up by id and resets
     * this to 0.
     */
    private int choosedContactId;

    // if null, show a save new contact button
    private ContactItem selectedContact;

    /**
     * Opens CountryCodeActivity without waiting for a result.
     */
    private final OnClickListener countryCodeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent cc = new Intent(getActivity(), CountryCodeActivity.class);
            startActivity(cc);
        }
    };

    /**
     * Opens the system insert-or-edit contact screen with the displayed number prefilled as the
     * phone field.
     */
    private final OnClickListener addContactClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                    phoneTextView.getText().toString());
            startActivity(intent);
        }
    };

    /**
     * Handles every button wired to it in onActivityCreated, choosing the action by view id.
     */
    private final OnClickListener keypadClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Voice and video are refused once the text holds more than five '#'-separated
            // numbers, while the other keys still work so the user can delete digits.
            if ((id == R.id.keypadButton_video || id == R.id.keypadButton_voice)
                    && exceedsParticipantLimit(phoneTextView.getText().toString())) {
                Toast.makeText(getActivity(),
                        R.string.multi_call_participant_reach_limit, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (id == R.id.keypadButton_delete || id == R.id.keypadButton_delete_2) {
                    sendKey(KeyEvent.KEYCODE_DEL);
                } else if (id == R.id.keypadButton_regular_call) {
                    final String number = phoneTextView.getText().toString();
                    // Empty input does nothing, and this return also skips the plusPending reset
                    // below.
                    if (number.length() == 0) {
                        return;
                    }
                    // Dials only when something remains after the country prefix is stripped, so
                    // text that is only a country prefix is not dialled.
                    if (PhoneNumberUtils2.stripCountryPrefix(number).length() > 0) {
                        // With confirmation on, the dial happens in the OK handler, and number is
                        // final so the anonymous listener can capture it.
                        if (!SettingsPrefs.isConfirmBeforeCall()) {
                            ContactActions.dialNumber(getActivity(), number);
                        } else {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                    getActivity());
                            dialogBuilder.setTitle(R.string.keypad_fragment_dial);
                            dialogBuilder
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    ContactActions.dialNumber(getActivity(), number);
                                                }
                                            });
                            dialogBuilder.setNegativeButton(android.R.string.cancel, null).create();
                            dialogBuilder.show();
                        }
                    }
                } else if (id == R.id.keypadButton_video) {
                    final String number = phoneTextView.getText().toString();
                    // Calling the logged-in user's own number does nothing.
                    if (isSelfNumber(number)) {
                        return;
                    }
                    // Empty input resets both views to empty text and moves the cursor to the end,
                    // then stops without placing a call.
                    if (number.length() == 0) {
                        phoneEditText.setText(getEmptyText());
                        phoneTextView.setText(getEmptyText());
                        phoneEditText.setSelection(phoneEditText.length());
                        return;
                    }
                    // A contact found by the lookup passes its id along with the normalized
                    // number; without one, the call needs a number that is not only a country
                    // prefix.
                    if (selectedContact != null) {
                        CallLauncher.startCallWithContact(PhoneNumberUtils2.normalizeNumber(number),
                                true, selectedContact.getId());
                    } else if (PhoneNumberUtils2.stripCountryPrefix(number).length() > 0) {
                        CallLauncher.startCall(PhoneNumberUtils2.normalizeNumber(number), true);
                    }
                } else if (id == R.id.keypadButton_voice) {
                    final String number = phoneTextView.getText().toString();
                    if (isSelfNumber(number)) {
                        return;
                    }
                    if (number.length() == 0) {
                        phoneEditText.setText(getEmptyText());
                        phoneTextView.setText(getEmptyText());
                        phoneEditText.setSelection(phoneEditText.length());
                        return;
                    }
                    // With '#' the text is a conference list: "111#222#333" becomes three numbers.
                    // String.split drops trailing empty strings, so "111#222#" gives two.
                    if (number.contains("#")) {
                        String[] numbers = number.split("#");
                        CallLauncher.startConferenceByNumbers(numbers);
                    } else {
                        if (selectedContact != null) {
                            CallLauncher.startCallWithContact(
                                    PhoneNumberUtils2.normalizeNumber(number), false,
                                    selectedContact.getId());
                        } else if (PhoneNumberUtils2.stripCountryPrefix(number).length() > 0) {
                            CallLauncher.startCall(PhoneNumberUtils2.normalizeNumber(number), false);
                        }
                    }
                } else if (id == R.id.keypadButton_pound) {
                    // Pound and star send the replacement key when the resource flag enabled it.
                    sendKey(poundReplaced ? KeyEvent.KEYCODE_AT : KeyEvent.KEYCODE_POUND);
                } else if (id == R.id.keypadButton_star) {
                    sendKey(starReplaced ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_STAR);
                } else {
                    // Every id that reaches here is a digit button, because the other registered
                    // buttons are handled above. The ids keypadButton_0 to keypadButton_9 must be
                    // consecutive and in order, so that keypadButton_7 maps to KEYCODE_7.
                    int keycode = KeyEvent.KEYCODE_0 + (id - R.id.keypadButton_0);
                    // Skips the '0' from the click that ends a long press on 0, because that press
                    // already typed '+'.
                    if (!plusPending) {
                        sendKey(keycode);
                    }
                }
                // Reached after every branch that did not return early, so a pending '+'
                // suppresses only one click.
                plusPending = false;
            }
        }
    };

    /**
     * A long press on 0 types '+', and a long press on either delete button clears the whole
     * number. Returning false leaves the press unconsumed, so the normal click still runs when the
     * button is released, which is why plusPending exists.
     */
    private final OnLongClickListener keypadLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            Editable digits = phoneEditText.getEditableText();
            if (digits != null) {
                int id = v.getId();
                if (R.id.keypadButton_0 == id) {
                    plusPending = true;
                    sendKey(KeyEvent.KEYCODE_PLUS);
                } else if (id == R.id.keypadButton_delete || id == R.id.keypadButton_delete_2) {
                    digits.clear();
                    // clear() edits the EditText directly, so the TextView is synced here the same
                    // way sendKey does it.
                    phoneTextView.setText(phoneEditText.getText().toString());
                }
            }
            return false;
        }
    };

    /**
     * Starts ChooseContactActivity with request code 0, which onActivityResult matches. The
     * multi-contacts layout shares this listener, but its id is not button_choose_contact, so
     * tapping it does nothing.
     */
    private final OnClickListener chooseContactClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_choose_contact) {
                startActivityForResult(ChooseContactActivity.buildIntent(getActivity()), 0);
            }

        }
    };

    /**
     * Rewrites the country-code part of the number when the countrycode broadcast arrives; which
     * extra is present selects the case.
     */
    private final BroadcastReceiver countryCodeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("com.zenrimex.justex.broadcast.countrycode.code")) {
                String code = intent.getStringExtra("com.zenrimex.justex.broadcast.countrycode.code");
                // number is the text without its country prefix, and the new text is built around
                // it.
                String number = PhoneNumberUtils2.stripCountryPrefix(phoneEditText.getText()
                        .toString());
                if (code.length() == 0) {
                    // no country code.
                    phoneEditText.setText(number);
                } else {
                    // Example: with configured prefix P, code 44 and bare number 5551234, the text
                    // becomes P445551234.
                    phoneEditText.setText(String.format("%s%s%s",
                            SettingsPrefs.getCountryCodePrefix(), code, number));
                }
                phoneTextView.setText(phoneEditText.getText());
            } else if (intent.hasExtra("com.zenrimex.justex.broadcast.countrycode.prefix")) {
                // This case keeps the number's current country prefix and bare number, and puts
                // the broadcast value in front of them.
                String prefix = PhoneNumberUtils2
                        .getCountryPrefix(phoneEditText.getText().toString());
                String number = PhoneNumberUtils2.stripCountryPrefix(phoneEditText.getText()
                        .toString());
                String countryCode = intent.getStringExtra("com.zenrimex.justex.broadcast.countrycode.prefix");
                // If the text has no country prefix, nothing changes, and the early return also
                // leaves the cursor where it was.
                if (prefix.length() == 0) {
                    return;
                } else {
                    phoneEditText.setText(String.format("%s%s%s", countryCode, prefix, number));
                }
                phoneTextView.setText(phoneEditText.getText());
            }
            // Moves the cursor to the end after the text was replaced.
            phoneEditText.setSelection(phoneEditText.length());
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent view; the child views are looked up later, in
        // onActivityCreated, through getView().
        return inflater.inflate(R.layout.fragment_keypad, null);
    }

    /**
     * Wires every button, reads the pound and star replacement flags and registers the listeners.
     * This must run before any key press, because the listeners read the view fields assigned
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageButton ib0 = (ImageButton) getView().findViewById(R.id.keypadButton_0);
        ib0.setOnClickListener(keypadClickListener);
        ib0.setOnLongClickListener(keypadLongClickListener);
        getView().findViewById(R.id.keypadButton_1).setOnClickListener(keypadClickListener);
        getView().findViewById(R.id.keypadButton_2).setOnClickListener(keypadClickListener);
        getView().findViewById(R.id.keypadButton_3).setOnClickListener(keypadClickListener);
        getView().findViewById(R.id.keypadButton_4).setOnClickListener(keypadClickListener);
        getView().findViewById(R.id.keypadButton_5).setOnClickListener(keypadClickListener);
        getView().findViewById(R.id.keypadButton_6).setOnClickListener(keypadClickListener);
        getView().findViewById(R.id.keypadButton_7).setOnClickListener(keypadClickListener);
        getView().findViewById(R.id.keypadButton_8).setOnClickListener(keypadClickListener);
        getView().findViewById(R.id.keypadButton_9).setOnClickListener(keypadClickListener);

        poundReplaced = getResources().getBoolean(R.bool.keypad_replace_pound_with_at);
        ImageButton pound = (ImageButton) getView().findViewById(R.id.keypadButton_pound);
        if (poundReplaced) {
            pound.setImageResource(R.drawable.keypad_at);
        }
        pound.setOnClickListener(keypadClickListener);

        starReplaced = getResources().getBoolean(R.bool.keypad_replace_star_with_period);
        ImageButton star = (ImageButton) getView().findViewById(R.id.keypadButton_star);
        if (starReplaced) {
            star.setImageResource(R.drawable.keypad_point);
        }
        star.setOnClickListener(keypadClickListener);

        getView().findViewById(R.id.keypadButton_video).setOnClickListener(keypadClickListener);
        getView().findViewById(R.id.keypadButton_voice).setOnClickListener(keypadClickListener);

        deleteButton = (ImageButton) getView().findViewById(R.id.keypadButton_delete);
        deleteButton.setOnClickListener(keypadClickListener);
        deleteButton.setOnLongClickListener(keypadLongClickListener);
        deleteButton2 = (ImageButton) getView().findViewById(R.id.keypadButton_delete_2);
        deleteButton2.setOnClickListener(keypadClickListener);
        deleteButton2.setOnLongClickListener(keypadLongClickListener);

        ipCallLayout = getView().findViewById(R.id.layout_ip_call);
        regularCallLayout = getView().findViewById(R.id.layout_regular);

        regularCallButton = getView().findViewById(R.id.keypadButton_regular_call);
        regularCallButton.setOnClickListener(keypadClickListener);

        phoneEditText = (EditText) getView().findViewById(R.id.editText_phone);
        phoneTextView = (TextView) getView().findViewById(R.id.textView_phone);

        // From here on, every text change runs onTextChanged, whether it comes from a key, the
        // receiver or onActivityResult.
        phoneEditText.addTextChangedListener(this);

        countryCodeButton = (ImageButton) getView().findViewById(R.id.button_countrycode);
        countryCodeButton.setOnClickListener(countryCodeClickListener);

        chooseContactButton = (ImageButton) getView().findViewById(R.id.button_choose_contact);
        chooseContactButton.setOnClickListener(chooseContactClickListener);

        chooseMultiContactsLayout = getView().findViewById(R.id.button_choose_multi_contacts);
        chooseMultiContactsLayout.setOnClickListener(chooseContactClickListener);
        chooseMultiContactsLayout.setVisibility(View.GONE);

        addContactView = (TextView) getView().findViewById(R.id.textView_addcontact);
        addContactView.setOnClickListener(addContactClickListener);
        // Stays hidden until the text is non-empty.
        addContactView.setVisibility(View.INVISIBLE);

        // Both registrations are undone in onDestroy.
        registerCountryCodeReceiver();
        LoginManager.addListener(this);

        // Sets the initial call buttons; later updates come from onRegStateChanged.
        refreshCallButtons();
    }

    @Override
    public void onPause() {
        System.out.println("onPause");
        super.onPause();
        // timer is cancelled and cleared only here.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onActivityCreated.
        getActivity().unregisterReceiver(countryCodeReceiver);
        LoginManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the contact chooser started by chooseContactClickListener.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            String number = data.getStringExtra("choosed_phone");
            // Assigned before setText, because the text change that setText triggers reads
            // choosedContactId and looks the contact up by id instead of by number.
            choosedContactId = data.getIntExtra("choosed_contact", 0);
            number = PhoneNumberUtils2.cleanNumber(number);
            phoneEditText.setText(number);
            phoneTextView.setText(phoneEditText.getText());
            phoneEditText.setSelection(phoneEditText.length());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.recents, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onRegStateChanged(int state, int tokenType) {
        refreshCallButtons();
    }

    @Override
    public void onLoggedOut() {
        // ignore
    }

    /**
     * True when the text names more than five numbers, or exactly five and ends with '#', which
     * means a sixth is being started. "1#2#3#4#5" gives five parts and false; "1#2#3#4#5#" also
     * gives five parts, because split drops the trailing empty string, and returns true.
     */
    private boolean exceedsParticipantLimit(String phoneNumbers) {
        return phoneNumbers.split("#").length > 5
                || (phoneNumbers.split("#").length == 5 && phoneNumbers
                        .endsWith("#"));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        // Empty text hides the add-contact label and leaves the warning background as it was.
        if (s.length() == 0) {
            addContactView.setVisibility(View.INVISIBLE);
        } else {
            // A pending chooser id is used once and then reset, so later edits go back to looking
            // the contact up by number.
            if (choosedContactId == 0) {
                updateAddContact(s.toString());
            } else {
                fillContact(choosedContactId);
                choosedContactId = 0;
            }
            // Gives the number field a warning border while the text is over the participant
            // limit.
            if (exceedsParticipantLimit(s.toString())) {
                phoneTextView.setBackgroundResource(R.drawable.textview_border_warn);
            } else {
                phoneTextView.setBackgroundResource(0);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        System.out.println(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        System.out.println(s);
    }

    private void sendKey(int keyCode) {
        // Feeding a key event to the EditText lets it insert or delete at its own cursor; the new
        // text is then copied to the TextView.
        KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        phoneEditText.onKeyDown(keyCode, ke);
        phoneTextView.setText(phoneEditText.getText().toString());

    }

    /**
     * The label is shown before the lookup, and its text and enabled state are set when the result
     * reaches onResult.
     */
    private void updateAddContact(final String value) {
        if (value.length() > 0) {
            addContactView.setVisibility(View.VISIBLE);
            ContactCache.getContactByNumber(value, this);
        } else {
            addContactView.setVisibility(View.INVISIBLE);
        }
    }

    private void fillContact(final int contactId) {
        addContactView.setVisibility(View.VISIBLE);
        ContactCache.getContactById(contactId, this);
    }

    /**
     * A null contact means no match, so the label offers to add the number and stays clickable. A
     * match shows the name, disables the label and gives later calls its id.
     */
    private void setSelectedContact(final ContactItem contact) {
        if (contact == null) {
            addContactView.setText(R.string.keypad_fragment_add_to_contacts);
            addContactView.setEnabled(true);
            selectedContact = null;
        } else {
            addContactView.setText(contact.getDisplayName());
            addContactView.setEnabled(false);
            selectedContact = contact;
        }
    }

    private String getEmptyText() {
        return "";
    }

    /**
     * Uses exact string comparison with the logged-in user, so a differently formatted version of
     * the same number does not match.
     */
    private boolean isSelfNumber(String number) {
        String localNumber = LoginManager.getLoginUser();
        if (number.equals(localNumber)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callback for the lookups started by both updateAddContact and fillContact; the token is
     * ignored.
     */
    @Override
    public void onResult(Object token, ContactItem result) {
        setSelectedContact(result);
    }

    /**
     * Listens for the countrycode action through the host activity.
     */
    private void registerCountryCodeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenrimex.justex.broadcast.countrycode");
        getActivity().registerReceiver(countryCodeReceiver, intentFilter);
    }

    /**
     * Shows the IP-call buttons while registered and the regular-call button otherwise. INVISIBLE
     * keeps each hidden layout's space.
     */
    public void refreshCallButtons() {
        if (LoginManager.isRegistered()) {
            // Show "IP call", hide "regular call"
            ipCallLayout.setVisibility(View.VISIBLE);
            regularCallLayout.setVisibility(View.INVISIBLE);
        } else {
            // Show "regular call", hide "IP call"
            ipCallLayout.setVisibility(View.INVISIBLE);
            regularCallLayout.setVisibility(View.VISIBLE);
        }
    }

}
