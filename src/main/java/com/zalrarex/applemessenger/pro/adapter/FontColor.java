package com.zalrarex.applemessenger.pro.adapter;

public interface FontColor {
    void chooseFontColor(int color, boolean openDialog);
}
