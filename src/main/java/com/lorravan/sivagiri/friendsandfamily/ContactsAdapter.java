/*
 * Binds a list of emergency contacts to rows showing name and number. The adapter holds the
 * caller's list itself rather than a copy, so additions and removals made by the owner show up
 * after a notify call. Each holder caches its two text views, found once when the row is inflated.
 */
package com.lorravan.sivagiri.friendsandfamily;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.json.EmergencyContact;

import java.util.List;

/**
 * A row per emergency contact with its name and number. Keeps the list it is given, so the tabs
 * change that list and then notify.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

    /**
     * This is the same list object the caller passed in; its size drives getItemCount.
     */
    private final List<EmergencyContact> contacts;

    public ContactsAdapter(List<EmergencyContact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        // The position always lies within 0 to size-1 of the list at the last notify.
        EmergencyContact contact = contacts.get(position);
        holder.name.setText(contact.getName());
        holder.phone.setText(contact.getContact());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Looks up the two text views once, so binding a reused row only sets their text.
     */
    class ContactHolder extends RecyclerView.ViewHolder {
        TextView name, phone;

        ContactHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.contact_name);
            phone = itemView.findViewById(R.id.contact_phone);
        }
    }
}
