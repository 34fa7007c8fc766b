/*
 * Callback for page loading: loadComplete receives each page, and loadEnd reports a page whose
 * final entry is null.
 */
package com.zalrarex.applemessenger.pro.read;

import com.zalrarex.applemessenger.pro.item.ItemThreadMessage;

import java.util.ArrayList;

public interface LoadFirstMessage {
    void loadComplete(ArrayList<ItemThreadMessage> messages);

    void loadEnd();
}
