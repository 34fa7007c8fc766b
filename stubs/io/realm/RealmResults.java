// Stand-in for the Realm database library: result list of a query.
package io.realm;

import java.util.List;

public class RealmResults<E extends RealmObject> {

    private final Realm.Store store;
    private final List<E> list;

    RealmResults(Realm.Store store, List<E> list) {
        this.store = store;
        this.list = list;
    }

    public int size() {
        return list.size();
    }

    public E get(int location) {
        return list.get(location);
    }

    /**
     * Needs no open write transaction here, unlike Realm, which requires one.
     */
    public E remove(int location) {
        E object = list.remove(location);
        store.remove(object);
        return object;
    }
}
