/*
 * Minimal contract for anything that hands out a raw Iterator.
 */
package app.sequence;

import java.util.Iterator;

public interface Traversable {

    Iterator iterator();
}
