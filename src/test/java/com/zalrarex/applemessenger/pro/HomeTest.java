package com.zalrarex.applemessenger.pro;

import android.provider.Telephony;
import android.view.View;

import com.zalrarex.applemessenger.pro.item.ItemRealm;

import org.junit.Test;

import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HomeTest extends AppHarness {

    @Test
    public void firstStartCopiesEveryMessageAndListsConversationsNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        contact("Anna Berg", "5550101");
        sms("inbox", "5550101", "Lunch?", now - 3600000L, 0);
        sms("sent", "5550102", "Done", now - 2 * 86400000L - 3600000L, 1);
        mms(1, "5550103", null, "image/png", new byte[]{1, 2, 3}, now - 60000L);

        start();

        assertEquals(View.GONE, activity.findViewById(R.id.rlLoadFirstMessage).getVisibility());
        assertFalse(preferences.getBoolean("load", true));
        assertEquals(3, Realm.getInstance(app).where(ItemRealm.class).findAll().size());
        List<View> rows = rows(R.id.lvFragmentHome);
        assertEquals(3, rows.size());
        assertEquals("5550103", text(rows.get(0), R.id.tvHomeName));
        assertEquals("<This is message MMS>", text(rows.get(0), R.id.tvHomeContent));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.imHomeAttach).getVisibility());
        assertEquals("Anna Berg", text(rows.get(1), R.id.tvHomeName));
        assertEquals("Lunch?", text(rows.get(1), R.id.tvHomeContent));
        assertEquals("Today", text(rows.get(1), R.id.tvHomeDate));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.imHomeNewMessage).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(2).findViewById(R.id.imHomeNewMessage).getVisibility());
    }
}
