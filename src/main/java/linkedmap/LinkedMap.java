package linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Linked map, stores elements as linked nodes
 * in the same order they have been added, supports
 * forward and backward iteration.
 */
public class LinkedMap implements Iterable {

    /**
     * Live iterators, registered so remove can move them past a removed node. Weak keys let
     * abandoned iterators be collected; the values are unused.
     */
    private final WeakHashMap iterators = new WeakHashMap();
    Node head;
    private Node tail;
    private int count = 0;

    public Map.Entry first() {
        return head;
    }

    /**
     * Linear scan using the stored key's equals; HashedLinkedMap replaces it with a hash lookup.
     */
    protected Node findNode( final Object key ) {
        Node n = head;
        while (n != null && !n.key.equals(key)) {
            n = n.next;
        }
        return n;
    }

    /**
     * Iterates from the last entry to the first one.
     */
    public Iterator descendingIterator() {
        // Starts at the tail and stops at the head as they are now.
        BackwardIterator iterator = new BackwardIterator(tail, head);
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * This one follows the live links, so entries appended during iteration are visited too.
     */
    public EntryIterator nodeIterator() {
        EntryIterator iterator = new EntryIterator();
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object o ) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof LinkedMap)) {
            return false;
        }
        LinkedMap collection = (LinkedMap) o;
        if (size() != collection.size()) {
            return false;
        }
        // Order matters: maps with the same entries in a different order are not equal. Nodes
        // compare key and value.
        Iterator it = iterator(), itOther = collection.iterator();
        while (it.hasNext() && itOther.hasNext()) {
            Object eL = it.next();
            Object eR = itOther.next();
            if ((eL != null || eR == null) && (eL == null || eL.equals(eR))) {
                continue;
            }
            return false;
        }
        return !it.hasNext() && !itOther.hasNext();
    }

    public Map.Entry last() {
        return tail;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // The sum does not depend on order, so equal maps always get equal hashes.
        int h = 0;
        for (final Object node : this) {
            h += node.hashCode();
        }
        return h;
    }

    /**
     * Appends without checking the key; callers check first.
     */
    Node addNode( final Object key, final Object value ) {

        final Node n = new Node(key, value);

        count++;

        if (tail == null) {
            head = n;
            tail = n;
            return n;
        }

        tail.next = n;
        n.prev = tail;
        tail = n;

        return n;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator iterator() {
        ForwardIterator iterator = new ForwardIterator(head, tail);
        iterators.put(iterator, Boolean.FALSE);

        return iterator;
    }

    /**
     * Adds entry to the map, will fail if such entry is already exist in there
     *
     * @param key   the unique key of entry
     * @param value the value to add to the map together with the unique key
     * @return not null if such entry is already exist in the map, null otherwise
     */
    public Object put( final Object key, final Object value ) {
        // An existing key is not replaced; its old value is returned and the map stays unchanged.
        final Node n = findNode(key);
        if (n != null) {
            return n.value;
        }
        addNode(key, value);
        return null;
    }

    /**
     * Removes entry from the map by the specified key
     *
     * @param key the unique key of entry
     * @return either the value was removed or null if nothing was removed
     */
    public Object remove( final Object key ) {
        final Node n = findNode(key);
        if (n == null) {
            return null;
        }
        count--;
        // Iterators are told before unlinking, because they step past the node through its prev
        // and next links.
        if (!iterators.isEmpty()) {
            for (final Object iterator : iterators.keySet()) {
                ((NodeListener) iterator).onRemove(n);
            }
        }
        Node prev = n.prev;
        if (prev != null) {
            prev.next = n.next;
        } else {
            this.head = n.next;
        }
        Node next = n.next;
        if (next != null) {
            next.prev = prev;
        } else {
            this.tail = prev;
        }
        // Detaches the removed node so it keeps no neighbours reachable.
        n.next = n.prev = null;

        return n.value;
    }

    /**
     * Get number of elements in the given map.
     *
     * @return the number of elements in the map
     */
    public int size() {
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append('[');

        final Iterator i = iterator();
        while (i.hasNext()) {
            sb.append(i.next().toString());
            if (i.hasNext()) {
                sb.append(',').append(' ');
            }
        }

        return sb.append(']').toString();
    }

    /**
     * A simple entry in the linked list, provides access to the
     * next neighbour nodes and the entry itself
     */
    static class Node implements Map.Entry {

        final Object key;
        final Object value;
        Node next, prev;

        /**
         * Creates linked map node with the given unique key and value
         *
         * @param key   the unique key assigned to the node
         * @param value the value assigned to the node
         */
        Node( final Object key, final Object value ) {
            this.key = key;
            this.value = value;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals( Object o ) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Node)) {
                return false;
            }
            Node entry = (Node) o;
            // Key and value must be non-null, here and in hashCode.
            return key.equals(entry.key) && value.equals(entry.value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getKey() {
            return key;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValue() {
            return value;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        /**
         * @throws UnsupportedOperationException each modifing operation is not allowed
         */
        @Override
        public Object setValue( Object object ) {
            // Entries are immutable; a value changes only by remove and put.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        /**
         * Fetch key=value representation from the given entry
         *
         * @return key=value entry representation passed as string
         */
        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    /**
     * Abstract node event listener
     */
    public static abstract class NodeListener {

        /**
         * Is fired when removal of a node is occured
         *
         * @param n the removed node
         */
        abstract void onRemove( Node n );
    }

    /**
     * Forward iteration from the beginning to the end
     */
    static class ForwardIterator extends LinkedIterator {

        /**
         * init is the first node to return and current the last. iterator() passes head and tail
         * as they are then, so entries appended later are not visited.
         */
        ForwardIterator( final Node init, final Node current ) {
            super(init, current);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        Node after( final Node n ) {
            return n.next;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        Node before( final Node n ) {
            return n.prev;
        }
    }

    /**
     * Backward iteration from the end to the beginning
     */
    private static class BackwardIterator extends LinkedIterator {

        BackwardIterator( final Node init, final Node current ) {
            super(init, current);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        Node after( final Node n ) {
            return n.prev;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        Node before( final Node n ) {
            return n.next;
        }
    }

    /**
     * Extended entry iterator, have methods making it possible
     * to iterate through entries of map
     */
    public class EntryIterator extends NodeListener implements Iterator {

        private boolean atStart = true;
        private Node current;

        EntryIterator() {
        }

        /**
         * When the current node is removed, the iterator steps back to its predecessor, so next()
         * continues with the removed node's successor. Removing the head resets it to the start,
         * and next() returns the new head.
         */
        @Override
        void onRemove( Node n ) {
            if (n == current) {
                current = current.prev;
                atStart = (current == null);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Map.Entry next() {
            if (atStart) {
                atStart = false;
                current = head;
                return current;
            }
            // Past the end, next() returns null.
            current = current != null ? current.next : null;
            return current;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean hasNext() {
            // Before the first next() this depends on head; afterwards it depends on current
            // having a successor.
            return atStart ? head != null : current != null && current.next != null;
        }
    }

    /**
     * Abstract doubly linked list iterator
     */
    private static abstract class LinkedIterator extends NodeListener implements Iterator {

        /**
         * current is the end bound, the last node to return, and upcoming the next one. Both are
         * null once a removal ends the iteration.
         */
        Node current;
        Node upcoming;

        LinkedIterator( final Node init, final Node current ) {
            this.current = current;
            this.upcoming = init;
        }

        abstract Node before( final Node n );

        abstract Node after( final Node n );

        /**
         * Stops at the bound. Forward over A, B, C, next() returns A, B, then C, and after C
         * upcoming is null.
         */
        private Node advance() {
            if (upcoming != current && current != null) {
                return after(upcoming);
            }
            return null;
        }

        @Override
        public void onRemove( final Node n ) {
            // The only node left was removed, so the iteration ends.
            if (current == n && n == upcoming) {
                upcoming = current = null;
            }

            if (current == n) {
                // The bound moves one step back toward the start.
                current = before(current);
            }

            if (upcoming == n) {
                // A removed upcoming node is skipped; its links are still intact at this point.
                upcoming = advance();
            }
        }

        @Override
        public Map.Entry next() {
            // Past the end, next() returns null.
            final Node r = upcoming;
            upcoming = advance();
            return r;
        }

        @Override
        public boolean hasNext() {
            return upcoming != null;
        }
    }
}
