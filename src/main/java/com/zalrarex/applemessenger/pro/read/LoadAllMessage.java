/*
 * Callback that receives a completed list of loaded messages.
 */
package com.zalrarex.applemessenger.pro.read;

import com.zalrarex.applemessenger.pro.item.Message;

import java.util.ArrayList;

public interface LoadAllMessage {
    void loadSmsMms(ArrayList<Message> arrMessage);
}
