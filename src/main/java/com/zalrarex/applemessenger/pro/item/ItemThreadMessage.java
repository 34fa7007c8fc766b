/*
 * Holds a conversation summary: number, body, name, photo URI, date, attachment marker and thread
 * id. Only read and isDel can change after construction, through setRead and setIsDel, so a list
 * can update read state or mark rows for deletion in place.
 */
package com.zalrarex.applemessenger.pro.item;

public class ItemThreadMessage {
    private String number;
    private String body;
    private String uriPhoto;
    private String name;
    private long date;
    private int read;
    private int hasAttach;
    private long threadId;
    private boolean isDel;

    /**
     * The name parameter comes before uriPhoto, the reverse of the field order and of GetNewSms's
     * constructor. Both are Strings, so swapping them compiles silently. The same holds for
     * threadId and hasAttach, which sit between other parameters.
     */
    public ItemThreadMessage(
            String number,
            String body,
            String name,
            String uriPhoto,
            long date,
            int read,
            long threadId,
            int hasAttach,
            boolean isDel) {

        this.number = number;
        this.body = body;
        this.uriPhoto = uriPhoto;
        this.date = date;
        this.read = read;
        this.threadId = threadId;
        this.isDel = isDel;
        this.name = name;
        this.hasAttach = hasAttach;
    }


    public void setRead(int read) {
        this.read = read;
    }

    public int getHasAttach() {
        return hasAttach;
    }

    public String getName() {
        return name;
    }

    public void setIsDel(boolean isDel) {
        this.isDel = isDel;
    }

    public String getUriPhoto() {
        return uriPhoto;
    }

    public String getNumber() {
        return number;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }

    public int getRead() {
        return read;
    }


    public long getThreadId() {
        return threadId;
    }


    public boolean isDel() {
        return isDel;
    }
}
