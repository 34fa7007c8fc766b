// Stand-in for the Realm database library: keeps objects in memory, one store per database file, saved with Java serialization.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Store> stores = new HashMap<>();

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static Realm getInstance(Context context) {
        File file = new File(context.getFilesDir(), "default.realm");
        String path = file.getAbsolutePath();
        synchronized (stores) {
            Store store = stores.get(path);
            if (store == null) {
                store = new Store(file);
                stores.put(path, store);
            }
            return new Realm(store);
        }
    }

    /**
     * Does nothing, so writes work outside a transaction, whereas Realm throws when objects are
     * written outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        store.save();
    }

    /**
     * If the transaction throws, the objects it already added stay in the store with no rollback,
     * whereas Realm cancels the whole transaction.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
        store.save();
    }

    public void clear(Class<? extends RealmObject> clazz) {
        store.clear(clazz);
    }

    /**
     * Stores and returns the caller's own object, whereas Realm returns a new managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        store.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Does nothing, whereas Realm releases this instance's resources.
     */
    public void close() {
    }

    static class Store {
        private final File file;
        private final List<RealmObject> objects = new ArrayList<>();

        Store(File file) {
            this.file = file;
            load();
        }

        synchronized void add(RealmObject object) {
            if (object.store == this) return;
            object.store = this;
            objects.add(object);
        }

        synchronized void remove(RealmObject object) {
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) == object) {
                    objects.remove(i);
                    break;
                }
            }
            object.store = null;
        }

        synchronized void clear(Class<?> clazz) {
            Iterator<RealmObject> iterator = objects.iterator();
            while (iterator.hasNext()) {
                RealmObject object = iterator.next();
                if (clazz.isInstance(object)) {
                    object.store = null;
                    iterator.remove();
                }
            }
        }

        // Objects of the class whose fields hold the given values
        synchronized <E> List<E> find(Class<E> clazz, List<String> fields, List<Long> values) {
            List<E> result = new ArrayList<>();
            for (RealmObject object : objects) {
                if (clazz.isInstance(object) && matches(object, fields, values)) {
                    result.add(clazz.cast(object));
                }
            }
            return result;
        }

        private boolean matches(Object object, List<String> fields, List<Long> values) {
            for (int i = 0; i < fields.size(); i++) {
                Object value = fieldValue(object, fields.get(i));
                if (!(value instanceof Number) || ((Number) value).longValue() != values.get(i)) {
                    return false;
                }
            }
            return true;
        }

        private Object fieldValue(Object object, String name) {
            for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(object);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            throw new IllegalArgumentException("Field not found: " + name);
        }

        synchronized void save() {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(new ArrayList<>(objects));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unchecked")
        private void load() {
            if (!file.exists()) return;
            try (ObjectInputStream in = new AppObjectInputStream(new FileInputStream(file))) {
                List<RealmObject> saved = (List<RealmObject>) in.readObject();
                for (RealmObject object : saved) {
                    object.store = this;
                    objects.add(object);
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // Resolves the saved classes with the class loader of the app
    private static class AppObjectInputStream extends ObjectInputStream {
        AppObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, Realm.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
