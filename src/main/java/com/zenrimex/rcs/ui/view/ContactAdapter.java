/*
 * Feeds a contact detail list with one row per phone number, each with voice and video call
 * buttons, followed by a regular-call row and a send-SMS row. With one number, those two rows act
 * on it directly; with more, they let the user pick a number in a dialog. setContact and setPhones
 * store the data and request a redraw, and getCount, getItemViewType and getView all work out the
 * row layout from the phone count. Clicks go to two inner listeners: CallClickListener acts on one
 * number, while ActionDialogListener first shows a picker.
 */
package com.zenrimex.rcs.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrimex.rcs.call.module.CallLauncher;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.utils.ContactActions;
import com.zenrimex.rcs.ui.model.ContactCache;
import com.zenrimex.rcs.ui.model.ContactPhoneCache;
import com.zenrimex.uc.R;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
    /**
     * Action codes handed to the click listeners; each listener compares against them to choose
     * what a click does.
     */
    private static int VOICE_CALL = 0;
    private static int VIDEO_CALL = 1;
    private static int DIAL = 2;
    private static int SMS = 3;
    private static int MAIL = 4;

    /**
     * The ordinals serve as the adapter's view type ids. ViewType_Count is not a row type: its
     * ordinal, 2, is the number of real types that getViewTypeCount reports.
     */
    private enum ViewType {
        ViewType_Text,
        ViewType_Account_With_Call,
        ViewType_Count,
    }

    private final Context context;

    /**
     * When contact is null, phone rows show the unknown string as their detail text instead of the
     * number's label.
     */
    private ContactCache.ContactItem contact;
    private List<ContactPhoneCache.PhoneEntry> phones;

    public ContactAdapter(Context context) {
        this.context = context;
    }

    public void setContact(ContactCache.ContactItem contact) {
        this.contact = contact;
        notifyDataSetChanged();
    }

    public void setPhones(List<ContactPhoneCache.PhoneEntry> phones) {
        this.phones = phones;
        notifyDataSetChanged();
    }

    private int getPhoneCount() {
        return phones != null ? phones.size() : 0;
    }

    /**
     * With this at 0, getCount never adds a header row.
     */
    private int getHeaderCount() {
        return 0;
    }

    @Override
    public int getCount() {
        // Example: 3 phones give 3 phone rows plus the regular-call and SMS rows, 5 in all. No
        // phones give 0 rows, so the two action rows appear only when at least one number exists.
        return (getPhoneCount() > 0 ? getPhoneCount() + 2 : 0)
                + (getHeaderCount() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the phone count use the call-button layout, and the two action rows
        // after them use the plain text layout.
        return position < getPhoneCount() ?
                ViewType.ViewType_Account_With_Call.ordinal() : ViewType.ViewType_Text.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.ViewType_Count.ordinal();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Callers pass only positions below getPhoneCount, or 0 when at least one phone exists, so the
     * index stays inside the list.
     */
    private String getPhoneNumber(int position) {
        return phones != null ? phones.get(position).number : "";
    }

    private String getPhoneLabel(int position) {
        // Falls back to the unknown string only when the list itself is null, not when a label is
        // missing.
        return phones != null ? phones.get(position).typeLabel : context.getString(R.string.unknown);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused as given, because ListView returns only views of the type that
        // getItemViewType reports for the position.
        if (view == null) {
            ViewType type = ViewType.values()[getItemViewType(position)];
            if (type == ViewType.ViewType_Text) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_text, null);
            } else if (type == ViewType.ViewType_Account_With_Call) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_contact_with_call,
                        null);
            }
        }
        // Both layouts must contain textView_text, view_divid and list_item, since these lookups
        // and the divider toggle run for every row. textView_detail and the call buttons are used
        // only on phone rows.
        TextView textViewText = (TextView) view.findViewById(R.id.textView_text);
        TextView textViewDetail = (TextView) view.findViewById(R.id.textView_detail);
        View listItem = view.findViewById(R.id.list_item);
        // The divider is hidden on the first row only, so it separates rows instead of sitting
        // above the list.
        if (position == 0) {
            view.findViewById(R.id.view_divid).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.view_divid).setVisibility(View.VISIBLE);
        }
        int phoneCount = getPhoneCount();
        if (phoneCount > 0) {
            if (position < phoneCount) {
                String phoneNumber = getPhoneNumber(position);
                textViewText.setText(phoneNumber);
                if (contact == null) {
                    textViewDetail.setText(R.string.unknown);
                } else {
                    textViewDetail.setText(getPhoneLabel(position));
                }
                // Listeners are created again on every bind, because a recycled view still carries
                // the listener for whatever number it showed before.
                view.findViewById(R.id.button_voice_call).setOnClickListener(
                        new CallClickListener(phoneNumber, VOICE_CALL));
                view.findViewById(R.id.button_video_call).setOnClickListener(
                        new CallClickListener(phoneNumber, VIDEO_CALL));
                // Both branches set the enabled state explicitly, because a recycled view keeps
                // whatever state it had last. Registration is checked each time a row binds, not
                // when the data changes.
                if (LoginManager.isRegistered()) {
                    listItem.setEnabled(true);
                    view.findViewById(R.id.button_voice_call).setEnabled(true);
                    view.findViewById(R.id.button_video_call).setEnabled(true);
                } else {
                    listItem.setEnabled(false);
                    view.findViewById(R.id.button_voice_call).setEnabled(false);
                    view.findViewById(R.id.button_video_call).setEnabled(false);
                }
            } else if (position == phoneCount) {
                // Position phoneCount is the regular-call row and phoneCount + 1 is the SMS row.
                // With 2 phones, position 2 dials and position 3 sends an SMS.
                textViewText.setText(R.string.regular_call);
                // One number is acted on directly. With several, the dialog lists them all in list
                // order, so the index chosen in the dialog matches the phone row order.
                if (phoneCount == 1) {
                    listItem.setOnClickListener(new CallClickListener(
                            getPhoneNumber(0), DIAL));
                } else {
                    String[] values = new String[phoneCount];
                    for (int i = 0; i < phoneCount; i++) {
                        values[i] = getPhoneNumber(i);
                    }
                    listItem.setOnClickListener(new ActionDialogListener(DIAL, values));
                }
            } else if (position == phoneCount + 1) {
                textViewText.setText(R.string.send_sms);
                // This follows the same single-number or picker split as the regular-call row.
                if (phoneCount == 1) {
                    listItem.setOnClickListener(new CallClickListener(
                            getPhoneNumber(0), SMS));
                } else {
                    String[] values = new String[phoneCount];
                    for (int i = 0; i < phoneCount; i++) {
                        values[i] = getPhoneNumber(i);
                    }
                    listItem.setOnClickListener(new ActionDialogListener(SMS, values));
                }
            }
        }
        return view;
    }

    /**
     * Shows an AlertDialog titled for the action, with the numbers as its items. Tapping item
     * which acts on numbers[which]. A type other than DIAL, SMS or MAIL gives a dialog with only
     * the cancel button.
     */
    private class ActionDialogListener implements View.OnClickListener {
        private final int type;
        private final String[] numbers;

        public ActionDialogListener(int type, String[] number) {
            this.type = type;
            this.numbers = number;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (type == DIAL) {
                builder.setTitle(R.string.dial);
                builder.setItems(numbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContactActions.dial(context, numbers[which]);
                    }
                });
            } else if (type == SMS) {
                builder.setTitle(R.string.sms);
                builder.setItems(numbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContactActions.sendSms(context, numbers[which]);
                    }
                });
            } else if (type == MAIL) {
                builder.setTitle(R.string.mail);
                builder.setItems(numbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContactActions.sendMail(context, numbers[which]);
                    }
                });
            }
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            builder.show();
        }
    }

    /**
     * Voice and video both go through CallLauncher.startCall, with the boolean set to true only
     * for video. Dial, SMS and mail go through ContactActions, and an unknown action code does
     * nothing.
     */
    private class CallClickListener implements View.OnClickListener {
        private final String number;
        private final int action;

        public CallClickListener(String number, int action) {
            this.number = number;
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            if (action == VOICE_CALL) {
                CallLauncher.startCall(number, false);
            } else if (action == VIDEO_CALL) {
                CallLauncher.startCall(number, true);
            } else if (action == DIAL) {
                ContactActions.dial(context, number);
            } else if (action == SMS) {
                ContactActions.sendSms(context, number);
            } else if (action == MAIL) {
                ContactActions.sendMail(context, number);
            }
        }
    }
}
