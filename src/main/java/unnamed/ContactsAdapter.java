/*
 * Shows a list of device contacts in a RecyclerView, one display name per row, and reports a
 * tapped row's contact id and display name to the listener given at construction. The adapter
 * keeps the list reference it was given and reads it on every bind and count.
 */
package unnamed;

import activity.userprofile.SelectContactActivity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * The device contacts to pick from, one name a row. A tap tells the listener the contact's id and
 * name.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    public interface OnContactSelectedListener {
        void onContactSelected(String contactId, String name);
    }

    /**
     * Must not be null: getItemCount and onBindViewHolder read it with no check.
     */
    private ArrayList<SelectContactActivity.ContactEntry> contacts;
    /**
     * Must not be null: the click handler calls it with no check.
     */
    private OnContactSelectedListener listener;

    public ContactsAdapter(ArrayList<SelectContactActivity.ContactEntry> contacts, OnContactSelectedListener listener) {
        this.contacts = contacts;
        this.listener = listener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Captured as final by the click listener made in this bind; a recycled holder gets a new
        // listener on its next bind, so a tap always reports the contact the row currently shows.
        final SelectContactActivity.ContactEntry contact = contacts.get(position);
        holder.name.setText(contact.displayName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContactSelected(contact.contactId, contact.displayName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ContactViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder so that binding a reused row does not search the view tree
            // again.
            name = (TextView) itemView.findViewById(R.id.tv_contact_name);
        }
    }
}
