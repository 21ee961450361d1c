/*
 * Forwards bounds changes, border invalidation and release from a DivBorderSupports view to its
 * DivBorderDrawer. Each call does nothing when getDivBorderDrawer returns null, so callers need
 * not check whether a drawer exists.
 */
package zenvitec;

import com.yandex.div.core.view2.divs.widgets.DivBorderDrawer;
import com.yandex.div.core.view2.divs.widgets.DivBorderSupports;

public abstract class DivBorderHelper {

    public static void onBoundsChanged(DivBorderSupports v, int width, int height) {
        DivBorderDrawer divBorderDrawer = v.getDivBorderDrawer();
        if (divBorderDrawer != null) {
            divBorderDrawer.onBoundsChanged(width, height);
        }
    }

    public static void invalidateBorder(DivBorderSupports v) {
        DivBorderDrawer divBorderDrawer = v.getDivBorderDrawer();
        if (divBorderDrawer != null) {
            divBorderDrawer.invalidateBorder();
        }
    }

    public static void release(DivBorderSupports v) {
        DivBorderDrawer divBorderDrawer = v.getDivBorderDrawer();
        if (divBorderDrawer != null) {
            divBorderDrawer.release();
        }
    }
}
