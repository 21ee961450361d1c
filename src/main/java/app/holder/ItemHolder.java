/*
 * Pairs a raw item list, empty at construction, with the Callback passed in.
 */
package app.holder;

import java.util.ArrayList;

public class ItemHolder {

    ArrayList items = new ArrayList<>();
    Callback callback;

    public ItemHolder(Callback callback) {
        this.callback = callback;
    }

    public interface Callback { ; }
}
