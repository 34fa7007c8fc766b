/*
 * Queries phone rows from the contacts provider and returns one ItemContact per row, holding the
 * display name and the number with dashes and spaces removed. The list is empty when the query
 * returns no cursor or no rows.
 */
package com.zalrarex.applemessenger.pro.read.mesage;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.zalrarex.applemessenger.pro.item.ItemContact;

import java.util.ArrayList;

public class ReadContact {
    private Context context;
    /**
     * Column order matters: getContact reads the name at index 0 and the number at index 1.
     */
    private static final String[] COL = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            , ContactsContract.CommonDataKinds.Phone.NUMBER};

    public ReadContact(Context context) {
        this.context = context;
    }

    public ArrayList<ItemContact> getContact() {
        ArrayList<ItemContact> arrContact = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, COL, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The number column must be non-null here. For example, "555-123 4567" becomes
                // "5551234567"; other characters such as parentheses or a plus sign are kept.
                String number = cursor.getString(1).replace("-", "").replace(" ", "");
                arrContact.add(new ItemContact(cursor.getString(0), number));
            }
            cursor.close();
        }
        return arrContact;
    }
}
