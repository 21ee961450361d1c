package shapes;

import com.badlogic.gdx.math.Vector2;

class PointDrawer extends VertexSetter {
  /**
   * Static scratch vectors shared by all point drawers.
   */
  static final Vector2 tempVec10 = new Vector2();
  static final Vector2 tempVec11 = new Vector2();

  PointDrawer(SpriteBuffer buffer, AbstractShapeDrawer owner) {
    super(buffer, owner);
  }
}
