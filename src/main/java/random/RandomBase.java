package random;

/**
 * A source of random numbers.
 */
public abstract class RandomBase
{
	public abstract int nextInt();

	/** The given number of random bits, 0 to 32, as the low bits of the result. */
	public abstract int nextMasked(int bits);

	/** A random number from 0 up to, not including, bound. */
	public abstract int nextBounded(int bound);

	public abstract long nextLong();
}
