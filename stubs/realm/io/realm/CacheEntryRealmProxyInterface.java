/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.velrivan.model2.CacheEntry (see Realm.java in this folder).
 */
package io.realm;

public interface CacheEntryRealmProxyInterface {
    String realmGet$name();

    void realmSet$name(String value);

    long realmGet$timestamp();

    void realmSet$timestamp(long value);
}
