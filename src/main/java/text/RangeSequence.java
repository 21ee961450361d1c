/*
 * Declares an abstract SequenceBase subclass that adds no members of its own.
 */
package text;

public abstract class RangeSequence extends SequenceBase {



}
