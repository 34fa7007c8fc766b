package com.zalrarex.applemessenger.pro.item;

public class ItemTheme {

    private int imTheme;

    private int data;

    private boolean isChoose;

    private String title;

    public ItemTheme(int imTheme, int data, boolean isChoose, String title) {
        this.imTheme = imTheme;
        this.data = data;
        this.isChoose = isChoose;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getImTheme() {
        return imTheme;
    }

    public int getData() {
        return data;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}
