/*
 * Callback through which a sent Message is passed on.
 */
package com.zalrarex.applemessenger.pro.action;

import com.zalrarex.applemessenger.pro.item.Message;

public interface HasMessageSend {
    void sentMessage(Message rowContent);
}
