/*
 * Holds a fixed color id with two separate selection flags, chooseYou and chooseMe. Each flag has
 * its own setter, so the same color can be picked for one side, both sides or neither.
 */
package com.zalrarex.applemessenger.pro.item;

public class ItemFontColor {

    private int idColor;

    private boolean chooseYou;

    private boolean chooseMe;

    public ItemFontColor(int idColor, boolean chooseYou, boolean chooseMe) {
        this.idColor = idColor;
        this.chooseYou = chooseYou;
        this.chooseMe = chooseMe;
    }


    public int getIdColor() {
        return idColor;
    }

    public boolean isChooseYou() {
        return chooseYou;
    }

    public void setChooseYou(boolean chooseYou) {
        this.chooseYou = chooseYou;
    }

    public boolean isChooseMe() {
        return chooseMe;
    }

    public void setChooseMe(boolean chooseMe) {
        this.chooseMe = chooseMe;
    }
}
