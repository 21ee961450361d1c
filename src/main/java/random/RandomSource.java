/*
 * Adapts the java.util.Random supplied by a subclass to RandomBase. getRandom is called on every
 * draw, so a subclass can return a different generator each time.
 */
package random;

import java.util.Random;

import kotlin.random.RandomKt;

public abstract class RandomSource extends RandomBase
{
	public abstract Random getRandom();

	@Override
	public int nextInt()
	{
		return getRandom().nextInt();
	}

	@Override
	public int nextMasked(int bits)
	{
		int rnd = getRandom().nextInt();
		// A full 32-bit draw is reduced to the requested number of bits through Kotlin's
		// takeUpperBits.
		return RandomKt.takeUpperBits(rnd, bits);
	}

	@Override
	public int nextBounded(int bound)
	{
		// java.util.Random returns a value in [0, bound) and throws IllegalArgumentException for a
		// bound of zero or less.
		return getRandom().nextInt(bound);
	}

	@Override
	public long nextLong()
	{
		return getRandom().nextLong();
	}
}
