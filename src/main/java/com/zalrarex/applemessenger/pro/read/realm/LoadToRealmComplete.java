/*
 * Callback that AsyncTaskLoadMessage calls once its Realm import has finished.
 */
package com.zalrarex.applemessenger.pro.read.realm;

public interface LoadToRealmComplete {
    void loadComplete();
}
