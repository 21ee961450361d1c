/*
 * Contract a controller uses to drive a booster button: expansion, active tint, overlay, count,
 * visibility and centre position.
 */
package app.ui2;

import com.badlogic.gdx.math.Vector2;

public interface BonusButtonView {
    boolean isExpanded();
    void setExpanded(boolean expanded);
    void setActive(boolean active);
    void setOverlayVisible(boolean visible);
    void setCount(int count);
    void setVisible(boolean visible);
    Vector2 getPosition();
}
