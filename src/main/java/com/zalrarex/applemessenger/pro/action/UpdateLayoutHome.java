/*
 * Declares one callback, update, through which an implementer receives a single ItemThreadMessage.
 */
package com.zalrarex.applemessenger.pro.action;

import com.zalrarex.applemessenger.pro.item.ItemThreadMessage;

public interface UpdateLayoutHome {
    void update(ItemThreadMessage itemThreadMessage);
}
