/*
 * Keeps listeners of one type in insertion order and allows duplicates. fireEvent passes each
 * listener to a FireHandler, which decides what to call on it, and remove drops only the first
 * match.
 */
package altevel.k_v_a.com.altevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListenerList<L> {

    private List<L> listenerList = new ArrayList<L>();

    public void add(L listener) {
        listenerList.add(listener);
    }

    public void fireEvent(FireHandler<L> fireHandler) {
        // Iterate over a copy so listeners may add or remove themselves while firing
        Iterator<L> iterator = new ArrayList<L>(listenerList).iterator();
        while (iterator.hasNext()) {
            fireHandler.fireEvent(iterator.next());
        }

    }

    public void remove(L listener) {
        listenerList.remove(listener);
    }

    /**
     * Returns the live list, so changes made through it affect later fireEvent calls.
     */
    public List<L> getListenerList() {
        return listenerList;
    }

    public interface FireHandler<L> {
        void fireEvent(L l);
    }
}
