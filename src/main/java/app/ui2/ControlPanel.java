/*
 * Screen host that can be locked, show or hide a hint, and report readiness.
 */
package app.ui2;

import app.ui.dialog.ScreenHost;

public  interface ControlPanel extends ScreenHost {

    public void setLocked(boolean locked);

    public void setHintVisible(boolean visible);

    public boolean isReady();

}
