/*
 * Stand-in for Realm's RealmObjectProxy (see ../Realm.java): the interface of generated proxy
 * classes. The stand-in makes no proxies, so nothing implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
