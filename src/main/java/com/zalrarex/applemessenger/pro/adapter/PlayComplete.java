/*
 * Callback that MediaPlaySms invokes once a sound has finished and its player has been released.
 */
package com.zalrarex.applemessenger.pro.adapter;

public interface PlayComplete {
    void complete();
}
