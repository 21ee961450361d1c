/*
 * Declares an abstract subclass of SequenceSupport with no members of its own.
 */
package app.sequence;

public abstract class BaseSequence extends SequenceSupport {
}
