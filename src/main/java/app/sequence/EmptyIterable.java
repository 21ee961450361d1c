/*
 * Singleton Traversable with no elements: iterator returns Kotlin's shared EmptyIterator, and drop
 * and take return this same instance for any count, including zero or negative.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;

final class EmptyIterable implements Traversable, SkippableIterable {
    public static final EmptyIterable INSTANCE = new EmptyIterable();

    private EmptyIterable() {}

    @Override
    public EmptyIterable drop(int n) {
        return INSTANCE;
    }

    @Override
    public EmptyIterable take(int n) {
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
