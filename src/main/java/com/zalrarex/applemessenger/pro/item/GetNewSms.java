/*
 * Holds a single message record as one value object: sender number, body, contact photo URI, name,
 * MMS type, ids, date and read, type and status codes. Every field is set in the constructor and
 * exposed only through getters, so an instance never changes after it is built.
 */
package com.zalrarex.applemessenger.pro.item;

public class GetNewSms {
    private String number;
    private String body;
    private String uriPhoto;
    private String name;
    private String typeMMS;
    private long id;
    private long threadId;
    private long date;
    private int read;
    private int type;
    private int status;

    /**
     * The parameter order puts date before threadId, the reverse of the field order. Both are
     * longs, so swapping them still compiles but mixes up the values.
     */
    public GetNewSms(
                     String number,
                     String body,
                     String uriPhoto,
                     String name,
                     String typeMMS,
                     long id,
                     long date,
                     long threadId,
                     int read,
                     int type,
                     int status) {
        this.number = number;
        this.body = body;
        this.uriPhoto = uriPhoto;
        this.name = name;
        this.typeMMS = typeMMS;
        this.id = id;
        this.date = date;
        this.threadId = threadId;
        this.read = read;
        this.type = type;
        this.status = status;
    }

    public String getNumber() {
        return number;
    }

    public String getBody() {
        return body;
    }

    public String getUriPhoto() {
        return uriPhoto;
    }

    public String getName() {
        return name;
    }

    public String getTypeMMS() {
        return typeMMS;
    }

    public long getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public long getThreadId() {
        return threadId;
    }

    public int getRead() {
        return read;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
