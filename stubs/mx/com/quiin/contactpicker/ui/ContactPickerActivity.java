/*
 * Shows one row per contacts data row, in DISPLAY_NAME order, so a person with two numbers is
 * listed twice; on Done, ticked rows whose names match ignoring case and whose data match fold
 * into one TreeSet entry.
 */
package mx.com.quiin.contactpicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.TreeSet;

import mx.com.quiin.contactpicker.SimpleContact;

/**
 * Replacement for the contact-picker library's screen (mx.com.quiin.contactpicker; not served):
 * lists the ContactsContract data rows matching the CP_EXTRA_SELECTION / CP_EXTRA_SELECTION_ARGS
 * extras (phone numbers when none are given) by name, lets the user tick them and returns them with
 * "Done" as a TreeSet&lt;SimpleContact&gt; under CP_SELECTED_CONTACTS (RESULT_OK; RESULT_CANCELED when
 * none is ticked). CP_EXTRA_SHOW_CHIPS needs nothing here: this screen shows no chips.
 */
public class ContactPickerActivity extends Activity {

    private static final String CP_EXTRA_SELECTION = "CP_EXTRA_SELECTION";
    private static final String CP_EXTRA_SELECTION_ARGS = "CP_EXTRA_SELECTION_ARGS";
    private static final String CP_SELECTED_CONTACTS = "CP_SELECTED_CONTACTS";

    private final ArrayList<SimpleContact> contacts = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String selection = getIntent().getStringExtra(CP_EXTRA_SELECTION);
        String[] selectionArgs = getIntent().getStringArrayExtra(CP_EXTRA_SELECTION_ARGS);
        if (selection == null) {
            selection = ContactsContract.Data.MIMETYPE + "=?";
            selectionArgs = new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        }
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1},
                selection, selectionArgs, ContactsContract.Data.DISPLAY_NAME);
        ArrayList<String> rows = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SimpleContact contact = new SimpleContact(cursor.getString(0), cursor.getString(1));
                contacts.add(contact);
                rows.add(contact.getDisplayName() + "\n" + contact.getCommunication());
            }
            cursor.close();
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreeSet<SimpleContact> selected = new TreeSet<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < contacts.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(contacts.get(i));
                    }
                }
                if (selected.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(CP_SELECTED_CONTACTS, selected));
                }
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
