package unnamed;

import java.util.Hashtable;

/**
 * Loaded images, frame descriptions and sprites, kept per kind (the int that every loader call
 * starts with) so that one kind can be dropped at once.
 */
public class ResourceCache {
    private static ResourceCache instance;
    private Hashtable kinds = new Hashtable();

    public static ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    public Object get(int kind, String key) {
        Hashtable table = (Hashtable) kinds.get(new Integer(kind));
        return (table == null) ? null : table.get(key);
    }

    public void put(int kind, String key, Object value) {
        Hashtable table = (Hashtable) kinds.get(new Integer(kind));
        if (table == null) {
            table = new Hashtable();
            kinds.put(new Integer(kind), table);
        }
        table.put(key, value);
    }

    /** Drops everything loaded under kind. */
    public void release(int kind) {
        kinds.remove(new Integer(kind));
    }

    /** Drops every kind. */
    public void releaseAll() {
        kinds.clear();
    }
}
