/*
 * Holds a theme entry: two fixed int ids, imTheme and idStyle, a fixed title and a mutable
 * isChoose flag. setIsChoose is the only mutator, for marking the selected theme.
 */
package com.zalrarex.applemessenger.pro.item;

public class ItemTheme {

    private int imTheme;

    private int idStyle;

    private boolean isChoose;

    private String title;

    public ItemTheme(int imTheme, int idStyle, boolean isChoose, String title) {
        this.imTheme = imTheme;
        this.idStyle = idStyle;
        this.isChoose = isChoose;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getImTheme() {
        return imTheme;
    }

    public int getIdStyle() {
        return idStyle;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}
