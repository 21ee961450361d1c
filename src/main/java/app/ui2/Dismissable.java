/*
 * Single-method contract for anything that can be dismissed.
 */
package app.ui2;

public interface Dismissable {

    public void dismiss();
}
