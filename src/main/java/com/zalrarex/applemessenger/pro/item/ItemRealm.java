/*
 * Message record stored through Realm, with long id, threadId and date, an int type, and body and
 * typeMMS strings. Queries refer to these fields by their Java names, as RealmQuery.equalTo does
 * with a name and a long, so renaming a field breaks any query that names it.
 */
package com.zalrarex.applemessenger.pro.item;

import io.realm.RealmObject;

public class ItemRealm extends RealmObject {
    private long id;
    private long threadId;
    private String body;
    private long date;
    private int type;
    private String typeMMS;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeMMS() {
        return typeMMS;
    }

    public void setTypeMMS(String typeMMS) {
        this.typeMMS = typeMMS;
    }
}
