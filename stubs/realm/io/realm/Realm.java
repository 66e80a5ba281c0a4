/*
 * Stand-in for Realm (io.realm:realm-android-library), whose native library cannot load in a JVM
 * under Robolectric. It keeps the objects that transactions create in memory, per class, for the
 * whole process, with only the members the app calls.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Realm defaultInstance;

    private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new Realm();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, list(clazz));
    }

    public synchronized void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            list(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /** The one shared instance holds nothing to release here. */
    public void close() {
    }

    public void delete(Class<? extends RealmObject> clazz) {
        list(clazz).clear();
    }

    private synchronized List<RealmObject> list(Class<?> clazz) {
        List<RealmObject> list = objects.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(clazz, list);
        }
        return list;
    }
}
