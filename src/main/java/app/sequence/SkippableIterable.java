/*
 * Extends Traversable with drop and take, each taking a count and returning a Traversable.
 */
package app.sequence;

public interface SkippableIterable extends Traversable {

    Traversable drop(int num);

    Traversable take(int num);
}
