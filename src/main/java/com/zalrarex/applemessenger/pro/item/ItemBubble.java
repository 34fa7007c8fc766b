/*
 * Pairs two int ids, one for the "you" side and one for the "me" side. Neither id can change after
 * construction.
 */
package com.zalrarex.applemessenger.pro.item;

public class ItemBubble {
    private int idBubbleYou;

    private int idBubbleMe;

    public ItemBubble(int idBubbleYou, int idBubbleMe) {
        this.idBubbleYou = idBubbleYou;
        this.idBubbleMe = idBubbleMe;
    }

    public int getIdBubbleYou() {
        return idBubbleYou;
    }

    public int getIdBubbleMe() {
        return idBubbleMe;
    }

}
