// Stand-in for the Realm database library: base class of the stored model classes.
package io.realm;

import java.io.Serializable;

public class RealmObject implements Serializable {

    transient Realm.Store store;

    public void removeFromRealm() {
        if (store != null) store.remove(this);
    }
}
