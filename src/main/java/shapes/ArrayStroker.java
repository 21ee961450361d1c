/*
 * A helper that writes through the shared buffer. It keeps two growable float lists, outerPoints
 * and innerPoints, plus two static scratch vectors.
 */
package shapes;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;

class ArrayStroker extends VertexSetter {
  static final Vector2 tempVec8 = new Vector2();
  static final Vector2 tempVec9 = new Vector2();
  FloatArray outerPoints = new FloatArray();
  FloatArray innerPoints = new FloatArray();

  ArrayStroker(SpriteBuffer buffer, AbstractShapeDrawer owner) {
    super(buffer, owner);
  }
}
