package unnamed;

import java.util.Vector;

/**
 * A small growable list of objects, read back by index in the order they were added.
 */
public final class SplitResult {
    private final Vector elements;

    public SplitResult() {
        elements = new Vector();
    }

    public SplitResult(int capacity) {
        elements = new Vector(capacity);
    }

    public final void add(Object element) {
        elements.addElement(element);
    }

    /**
     * get and elementAt do the same lookup. An index outside 0 to size()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final Object get(int index) {
        return elements.elementAt(index);
    }

    public final Object elementAt(int index) {
        return elements.elementAt(index);
    }

    public final int size() {
        return elements.size();
    }

    public final void clear() {
        elements.removeAllElements();
    }

    /**
     * reset and clear both empty the list and keep its storage.
     */
    public final void reset() {
        elements.removeAllElements();
    }
}
