package app.sequence;

/**
 * Base of the sequence helpers; holds nothing of its own.
 */
public abstract class SequenceSupport {
}
