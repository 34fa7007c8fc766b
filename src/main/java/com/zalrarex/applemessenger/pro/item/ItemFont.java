/*
 * Holds a font name with a selection flag. Only the flag can change, through setChoose, so a list
 * can mark which font is picked.
 */
package com.zalrarex.applemessenger.pro.item;

public class ItemFont {

    private String fontName;

    private boolean choose;

    public ItemFont(String fontName, boolean choose) {
        this.fontName = fontName;
        this.choose = choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isChoose() {
        return choose;
    }
}
