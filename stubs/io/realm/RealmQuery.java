// Stand-in for the Realm database library: query on the stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Long> values = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /**
     * Takes only longs, unlike Realm's equalTo, which also takes strings and other types.
     */
    public RealmQuery<E> equalTo(String field, long value) {
        fields.add(field);
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<E> list = store.find(clazz, fields, values);
        return list.isEmpty() ? null : list.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, store.find(clazz, fields, values));
    }
}
