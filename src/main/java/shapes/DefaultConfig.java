/*
 * Plain config holder. The no-argument constructor gives segmentCount 20, maxVertices 4000 and
 * sizeScale 1.
 */
package shapes;

public class DefaultConfig implements ShapeConfig {

  protected int segmentCount;
  protected int maxVertices;
  protected float sizeScale;

  public DefaultConfig() {
    this(20, 4000, 1f);
  }

  public DefaultConfig(int segmentCount, int maxVertices, float sizeScale) {
    this.segmentCount = segmentCount;
    this.maxVertices = maxVertices;
    this.sizeScale = sizeScale;
  }
}
