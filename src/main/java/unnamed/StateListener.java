/*
 * Callback pair: one method receives a Vector of items, the other an index.
 */
package unnamed;

import java.util.Vector;

public interface StateListener {

    void setItems(Vector elements);

    void setIndex(int index);
}
