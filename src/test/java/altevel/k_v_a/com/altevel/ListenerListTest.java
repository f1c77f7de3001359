/*
 * Checks that ListenerList keeps calling every registered listener while one of them removes
 * itself inside fireEvent.
 */
package altevel.k_v_a.com.altevel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 14: ListenerList. */
public class ListenerListTest {

    @Test
    public void firesEachListenerOnceEvenWhenOneRemovesItself() {
        final ListenerList<String> listeners = new ListenerList<String>();
        final List<String> fired = new ArrayList<String>();
        listeners.add("a");
        listeners.add("b");
        listeners.add("c");
        listeners.remove("c");
        listeners.fireEvent(new ListenerList.FireHandler<String>() {
            @Override
            public void fireEvent(String listener) {
                fired.add(listener);
                // The listener a removes itself during its own call, yet b must still be reached
                // after that. Since c was removed before firing, it never fires, and only b stays
                // registered.
                if (listener.equals("a")) {
                    listeners.remove("a");
                }
            }
        });
        assertEquals(Arrays.asList("a", "b"), fired);
        assertEquals(Arrays.asList("b"), listeners.getListenerList());
    }
}
