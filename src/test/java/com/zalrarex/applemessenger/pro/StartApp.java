package com.zalrarex.applemessenger.pro;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import phone.PhoneProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on a phone that has a few contacts and messages, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (String authority : new String[]{"sms", "mms", "mms-sms", "com.android.contacts"}) {
            Robolectric.setupContentProvider(PhoneProvider.class, authority);
        }
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        contact(resolver, "Anna Berg", "5550101");
        contact(resolver, "Tom Field", "5550102");
        long now = System.currentTimeMillis();
        sms(resolver, "inbox", "5550101", "Lunch at noon?", now - 3600000L);
        sms(resolver, "sent", "5550101", "Sure, see you there", now - 3000000L);
        sms(resolver, "inbox", "5550102", "The parcel arrived", now - 90000000L);
        sms(resolver, "inbox", "5550199", "Your code is 4711", now - 400000000L);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View loading = activity.findViewById(R.id.rlLoadFirstMessage);
        ListView list = (ListView) activity.findViewById(R.id.lvFragmentHome);
        for (int i = 0; i < 500 && (loading.getVisibility() == View.VISIBLE || list.getCount() <= list.getHeaderViewsCount()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Home screen:");
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(text(row, R.id.tvHomeName) + " | " + text(row, R.id.tvHomeContent) + " | " + text(row, R.id.tvHomeDate));
        }
    }

    private static void contact(ContentResolver resolver, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    private static void sms(ContentResolver resolver, String box, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", "sent".equals(box) ? 1 : 0);
        resolver.insert(Uri.parse("content://sms/" + box), values);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
