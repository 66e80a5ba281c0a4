/*
 * A Realm-persisted record of a name and a timestamp. Every public getter and setter goes through
 * the realmGet$/realmSet$ methods. On a plain object these read and write the fields. A Realm
 * proxy subclass overrides them so that values go to and from the database instead.
 */
package com.velrivan.model2;

import io.realm.CacheEntryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class CacheEntry extends RealmObject
        implements CacheEntryRealmProxyInterface {
    private long timestamp;
    private String name;

    public CacheEntry()
    {
        // Only a Realm proxy needs its object context injected. A plain instance created with new
        // skips this step.
        if ((this instanceof RealmObjectProxy))
            ((RealmObjectProxy)this).realm$injectObjectContext();
    }

    public String getName()
    {
        // Reading through realmGet$name, not the field, lets a managed proxy return the stored
        // value.
        return realmGet$name();
    }

    public void setTimestamp(long timestamp)
    {
        realmSet$timestamp(timestamp);
    }

    public void setName(String name)
    {
        realmSet$name(name);
    }

    public long getTimestamp()
    {
        return realmGet$timestamp();
    }

    @Override
    public void realmSet$timestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$name(String name)
    {
        this.name = name;
    }

    @Override
    public long realmGet$timestamp()
    {
        return this.timestamp;
    }

    @Override
    public String realmGet$name()
    {
        return this.name;
    }
}
