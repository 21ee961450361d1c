/*
 * Single-method interface that supplies one String through a().
 */
package b9;

public interface xg {
    String a();
}
