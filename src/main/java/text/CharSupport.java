package text;

/**
 * Base of the char helpers; holds nothing of its own.
 */
public abstract class CharSupport {
}
