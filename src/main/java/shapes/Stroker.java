package shapes;

import com.badlogic.gdx.math.EarClippingTriangulator;

/**
 * Base for filling shapes, with one variant for plain batches and one for polygon batches.
 */
abstract class Stroker extends VertexSetter {

  /**
   * Used when the batch is not a PolygonBatch.
   */
  static class TextureStroker extends Stroker {

    TextureStroker(SpriteBuffer buffer, AbstractShapeDrawer owner) {
      super(buffer, owner);
    }
  }

  /**
   * Used for a PolygonBatch; the buffer must be a PolygonSpriteBuffer.
   */
  static class PolygonStroker extends Stroker {

    PolygonStroker(PolygonSpriteBuffer buffer, AbstractShapeDrawer owner) {
      super(buffer, owner);
    }
  }

  /**
   * One static triangulator shared by all strokers.
   */
  static final EarClippingTriangulator triangulator = new EarClippingTriangulator();

  Stroker(SpriteBuffer buffer, AbstractShapeDrawer owner) {
    super(buffer, owner);
  }
}
