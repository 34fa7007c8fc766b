package com.zalrarex.applemessenger.pro;

import android.view.View;

import org.junit.Test;

/**
 * Starts the app on a phone that has a few contacts and messages, and prints what the home screen shows.
 */
public class StartApp extends AppHarness {

    @Test
    public void run() {
        contact("Anna Berg", "5550101");
        contact("Tom Field", "5550102");
        // Message times are offsets from now in ms: 1 h, 50 min, 25 h and about 4.6 days ago.
        long now = System.currentTimeMillis();
        sms("inbox", "5550101", "Lunch at noon?", now - 3600000L, 0);
        sms("sent", "5550101", "Sure, see you there", now - 3000000L, 1);
        sms("inbox", "5550102", "The parcel arrived", now - 90000000L, 0);
        // 5550199 matches none of the contacts added above.
        sms("inbox", "5550199", "Your code is 4711", now - 400000000L, 0);

        start();

        System.out.println("Home screen:");
        for (View row : rows(R.id.lvFragmentHome)) {
            System.out.println(text(row, R.id.tvHomeName) + " | " + text(row, R.id.tvHomeContent) + " | " + text(row, R.id.tvHomeDate));
        }
    }
}
