package linkedmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Hashed linked map provides a combination of a map and a linked list,
 * elements stored in as linked nodes in the same order they have been added,
 * supports forward and backward iteration.
 * Hash map is used to provide fast access(key,value) to linked list entries
 */
public class HashedLinkedMap extends LinkedMap {

    /**
     * Index from key to list node, kept in step with the list by put and remove, so lookups need
     * no scan.
     */
    private final HashMap map = new HashMap();

    /**
     * Checks content existence by the specified key
     *
     * @param key the key to look for
     * @return either contains value for the specified key or not
     */
    public boolean contains( final Object key ) {
        return map.containsKey(key);
    }

    @Override
    protected Node findNode( final Object key ) {
        return (Node) map.get(key);
    }

    @Override
    public Object put( final Object key, final Object value ) {
        // An existing key keeps its value and position; the new value is dropped and the old one
        // returned.
        final Node node = findNode(key);
        if (node != null) {
            return node.value;
        }
        map.put(key, addNode(key, value));
        return null;
    }

    @Override
    public Object remove( final Object key ) {
        // Unlinking must come first, because super.remove finds the node through findNode, which
        // reads this index.
        final Object value = super.remove(key);
        map.remove(key);
        return value;
    }

    /**
     * Get the entry that precedes, in insertion order, the entry stored under the specified key.
     *
     * @param key the key to look for
     * @return the preceding entry, null if the key is not found or its entry is the first one
     */
    public Map.Entry getEntry( final Object key ) {
        // Returns node.prev, so the first entry yields null; for keys a, b, c, key b yields the
        // entry of a.
        if (contains(key)) {
            final Node node = (Node) map.get(key);
            return node.prev;
        }
        return null;
    }
}
