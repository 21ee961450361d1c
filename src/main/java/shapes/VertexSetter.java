/*
 * Base for the helper drawers. It keeps the shared buffer and owning drawer, and forwards each
 * corner coordinate and color setter to the buffer, which writes at its current vertex offset. The
 * seven static scratch vectors are shared by all subclasses and instances.
 */
package shapes;

import com.badlogic.gdx.math.Vector2;

abstract class VertexSetter {

  final AbstractShapeDrawer owner;
  final SpriteBuffer buffer;

  VertexSetter(SpriteBuffer buffer, AbstractShapeDrawer owner) {
    this.owner = owner;
    this.buffer = buffer;
  }

  final static Vector2 tempVec1 = new Vector2();
  final static Vector2 tempVec2 = new Vector2();
  final static Vector2 tempVec3 = new Vector2();
  final static Vector2 tempVec4 = new Vector2();
  final static Vector2 tempVec5 = new Vector2();
  final static Vector2 tempVec6 = new Vector2();
  final static Vector2 tempVec7 = new Vector2();

  /**
   * Corner n writes x, y and color at (n-1)*5, +1 and +2 past the buffer's vertex offset. For
   * example, corner 3's color goes at offset +12.
   */
  void setColor1(float f) {
    buffer.setColor1(f);
  }

  void setColor2(float f) {
    buffer.setColor2(f);
  }

  void setColor3(float f) {
    buffer.setColor3(f);
  }

  void setColor4(float f) {
    buffer.setColor4(f);
  }

  void setX1(float f) {
    buffer.setX1(f);
  }

  void setX2(float f) {
    buffer.setX2(f);
  }

  void setX3(float f) {
    buffer.setX3(f);
  }

  void setX4(float f) {
    buffer.setX4(f);
  }

  void setY1(float f) {
    buffer.setY1(f);
  }

  void setY2(float f) {
    buffer.setY2(f);
  }

  void setY3(float f) {
    buffer.setY3(f);
  }

  void setY4(float f) {
    buffer.setY4(f);
  }
}
