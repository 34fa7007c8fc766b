/*
 * Fills the contact detail panel with the photo, name and number given to the constructor, and
 * handles its call and info buttons. Call dials the number directly. Info opens the contacts app,
 * either to create a contact when no name is known or to edit the contact found by a phone-number
 * lookup.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.textcustom.TextIOS;
import com.zalrarex.applemessenger.pro.textcustom.TextName;
import com.joooonho.SelectableRoundedImageView;

public class ContactController implements View.OnClickListener {

    private Context context;
    private MainActivity activity;
    private String number, name, uriPhoto;

    /**
     * All three strings must be non-null, since isEmpty is called on them; empty strings select
     * the fallback branches.
     */
    public ContactController(Context context, String number, String name, String uriPhoto)
    {
        this.activity = (MainActivity) context;
        this.context = context;
        this.number = number;
        this.name = name;
        this.uriPhoto = uriPhoto;
        initView();
    }

    private void initView()
    {
        ImageView imCall = (ImageView) activity.findViewById(R.id.imFragmentContentCall);
        // setOnClickListener replaces any listener already on these views, so the most recently
        // built controller handles the clicks.
        imCall.setOnClickListener(this);
        ImageView imInfo = (ImageView) activity.findViewById(R.id.imFragmentContentInfo);
        imInfo.setOnClickListener(this);
        SelectableRoundedImageView imTitle = (SelectableRoundedImageView) activity.findViewById(R.id.imFragmentContact);
        // An empty photo URI shows the placeholder icon; otherwise Glide loads the URI
        // asynchronously into the view.
        if (uriPhoto.isEmpty())
        {
            imTitle.setImageResource(R.drawable.ic_contact);
        }
        else {
            Glide.with(context).load(Uri.parse(uriPhoto)).into(imTitle);
        }
        TextName tvName = (TextName) activity.findViewById(R.id.tvFragmentContactName);
        tvName.setText(name);
        TextIOS tvNumber = (TextIOS) activity.findViewById(R.id.tvFragmentContactNumber);
        tvNumber.setText(number);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.imFragmentContentCall:
                try
                {
                    // An empty number does nothing; Uri.encode escapes characters such as '#' that
                    // would otherwise be read as a URI fragment.
                    if (!number.isEmpty()) {
                        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number))));
                    }
                }
                catch (Exception e)
                {
                    // ACTION_CALL throws SecurityException without the CALL_PHONE permission,
                    // which lands here and shows the toast.
                    Toast.makeText(context, "Call fail...", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.imFragmentContentInfo:
                // An empty name is taken to mean the number has no saved contact.
                if (name.isEmpty()) {
                    // unknown number: offer to create a contact
                    Intent saveNumber = new Intent(
                            ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                            Uri.parse("tel:" + number));
                    // EXTRA_FORCE_CREATE skips the prompt and opens a new-contact form prefilled
                    // with the number.
                    saveNumber.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                    saveNumber.putExtra("finishActivityOnSaveCompleted", true);
                    context.startActivity(saveNumber);
                } else {
                    // PhoneLookup matches the number against stored numbers written in different
                    // formats.
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    // Only the first matching contact is used.
                    if (cursor != null && cursor.moveToFirst()) {
                        long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                        cursor.close();

                        Intent edit = new Intent(Intent.ACTION_EDIT);
                        // A lookup URI built from both id and key keeps pointing at the contact
                        // even if its row id changes.
                        edit.setDataAndType(ContactsContract.Contacts.getLookupUri(contactId, lookupKey), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                        edit.putExtra("finishActivityOnSaveCompleted", true);
                        context.startActivity(edit);
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
        }
    }
}
