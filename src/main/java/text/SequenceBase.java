package text;

/**
 * Base of the text helpers; holds nothing of its own.
 */
public abstract class SequenceBase {
}
