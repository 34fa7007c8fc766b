/*
 * Holds one displayed message: body text, MMS type, date, id, type, status, a layout selector and
 * optional Bitmap and audio bytes. Body, typeMMS, date and type are fixed at construction. Status,
 * id, changeLayout, bitmap and audio have setters, so these can be filled in or updated after the
 * object is created.
 */
package com.zalrarex.applemessenger.pro.item;

import android.graphics.Bitmap;

public class Message {


    private String body;
    private String typeMMS;
    private long date;
    private long id;
    private int type;
    private int status;
    private int changeLayout;
    private Bitmap bitmap;
    private byte[] audio;


    public Message(
            String body,
            String typeMMS,
            long date,
            long id,
            int type,
            int status,
            int changeLayout,
            Bitmap bitmap,
            byte[] audio) {
        this.body = body;
        this.typeMMS = typeMMS;
        this.date = date;
        this.id = id;
        this.type = type;
        this.status = status;
        this.changeLayout = changeLayout;
        this.bitmap = bitmap;
        this.audio = audio;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Stores the array reference as given, and getAudio returns that same reference. Changes a
     * caller makes to the array therefore show through this object.
     */
    public void setAudio(byte[] audio) {
        this.audio = audio;
    }

    public void setChangeLayout(int changeLayout) {
        this.changeLayout = changeLayout;
    }

    public int getChangeLayout() {
        return changeLayout;
    }

    public String getBody() {
        return body;
    }

    public String getTypeMMS() {
        return typeMMS;
    }

    public long getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getAudio() {
        return audio;
    }


}
