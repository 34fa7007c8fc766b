package com.zalrarex.applemessenger.pro.action;

public interface ClickItem {
    void clickNewSms();

    void clickItemMessage(String uri, String name, String photo, long re, boolean headphone);
}
