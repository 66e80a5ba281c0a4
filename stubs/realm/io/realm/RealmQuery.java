/*
 * Stand-in for Realm's RealmQuery (see Realm.java in this folder): a query over the stored
 * objects of one class.
 */
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<RealmObject> objects;

    RealmQuery(Class<E> clazz, List<RealmObject> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    public E findFirst() {
        return objects.isEmpty() ? null : clazz.cast(objects.get(0));
    }
}
