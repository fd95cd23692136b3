package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.uc.R;

/**
 * Collects free-text feedback and enables the send action only while the field has text. Send
 * shows a thank-you toast and closes the screen, and the text is not used for anything else here.
 * The text watcher and the menu share sendItem, which is null until the options menu has been
 * created.
 */
public class FeedbackActivity extends Activity implements TextWatcher{

    private EditText editText;
    private MenuItem sendItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);

        editText = (EditText) findViewById(R.id.editText_feedback);
        editText.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback, menu);
        // sendItem is kept so that afterTextChanged can toggle it later.
        sendItem = menu.findItem(R.id.action_send);
        // Send starts enabled only with text (a restored field keeps its text); afterTextChanged
        // follows later edits.
        sendItem.setEnabled(editText.length() > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.action_send:
            sendFeedback();
            break;
        }
        // Returning true marks every item as handled, including ones that neither case matches.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text can change before the menu exists, for example when a saved state is restored, so
        // the item may still be null here; onCreateOptionsMenu then sets its initial state.
        if (sendItem != null) {
            sendItem.setEnabled(!TextUtils.isEmpty(s));
        }

    }

    private void sendFeedback() {
        // The toast uses the application context and is shown before finish, so it appears after
        // the screen has closed.
        Toast.makeText(getApplication(), R.string.thank_for_feedback, Toast.LENGTH_SHORT).show();
        finish();
    }

}
