/*
 * Releases a DivHolderView: DivViewCleaner runs first, then the div and binding context are
 * cleared and the border drawer is released.
 */
package zenvitec;

import com.yandex.div.core.view2.divs.widgets.DivHolderView;

import divcleanup.DivViewCleaner;

public abstract class DivHolderHelper {

    public static void releaseView(DivHolderView v) {
        DivViewCleaner.clean(v);
        v.setDiv(null);
        v.setBindingContext(null);
        v.releaseBorderDrawer();
    }
}
