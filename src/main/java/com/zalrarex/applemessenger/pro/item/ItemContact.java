/*
 * A name and phone number pair, fixed in the constructor and only read afterwards, since there are
 * no setters.
 */
package com.zalrarex.applemessenger.pro.item;

public class ItemContact {
    private String name;
    private String number;

    public ItemContact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
