/*
 * Declares callbacks for starting a new message and opening a conversation.
 */
package com.zalrarex.applemessenger.pro.action;

public interface ClickItem {
    void clickNewSms();

    void clickItemMessage(String number, String uriPhoto, String name, long threadId, boolean isLayoutContent);
}
