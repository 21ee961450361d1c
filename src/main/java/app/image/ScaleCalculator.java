/*
 * Works out how far a source image is reduced to meet a requested size, either as a power-of-two
 * sample step or as an exact ratio. FILL covers the request and FIT fits inside it.
 */
package app.image;

import kotlin.NoWhenBranchMatchedException;

import coil.size.Scale;

import kotlin.ranges.RangesKt;

public final class ScaleCalculator {

    /**
     * The methods are static, so this singleton isn't needed to call them.
     */
    public static final ScaleCalculator INSTANCE = new ScaleCalculator();

    private ScaleCalculator() {
    }

    /**
     * Integer division and then highestOneBit round each ratio down to a power of two. A 4000x3000
     * source requested at 1000x1000 gives 4 and 2, so FILL picks 2 and FIT picks 4. A source
     * smaller than the request divides to 0, which the final clamp raises to 1. A zero requested
     * size throws ArithmeticException.
     */
    public static final int calculateInSampleSize(int sourceWidth,
                                                  int sourceHeight,
                                                  int requestedWidth,
                                                  int requestedHeight,
                                                  Scale scale) {
        int widthInSampleSize = Integer.highestOneBit(sourceWidth / requestedWidth);
        int heightInSampleSize = Integer.highestOneBit(sourceHeight / requestedHeight);

        int inSampleSize;

        switch (scale) {
            case FILL:
                inSampleSize = Math.min(widthInSampleSize, heightInSampleSize);
                break;
            case FIT:
                inSampleSize = Math.max(widthInSampleSize, heightInSampleSize);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return RangesKt.coerceAtLeast(inSampleSize, 1);
    }

    public static final double computeScale(double sourceWidth,
                                            double sourceHeight,
                                            double requestedWidth,
                                            double requestedHeight,
                                            Scale scale) {
        // A 4000x3000 source requested at 1000x1000 gives ratios 0.25 and 0.333. FILL takes the
        // larger, giving about 1333x1000, and FIT takes the smaller, giving 1000x750.
        double widthPercent = requestedWidth / sourceWidth;
        double heightPercent = requestedHeight / sourceHeight;

        double scaledBy;

        switch (scale) {
            case FILL:
                scaledBy = Math.max(widthPercent, heightPercent);
                break;
            case FIT:
                scaledBy = Math.min(widthPercent, heightPercent);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return scaledBy;
    }

    public static final double computeScaleFromInts(int sourceWidth,
                                                    int sourceHeight,
                                                    int requestedWidth,
                                                    int requestedHeight,
                                                    Scale scale) {
        // Casting before dividing keeps fractions that int division would drop, so 1000/3000 stays
        // 0.333 instead of becoming 0.
        double widthPercent = (double) requestedWidth / (double) sourceWidth;
        double heightPercent = (double) requestedHeight / (double) sourceHeight;

        double scaledBy;

        switch (scale) {
            case FILL:
                scaledBy = Math.max(widthPercent, heightPercent);
                break;
            case FIT:
                scaledBy = Math.min(widthPercent, heightPercent);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return scaledBy;
    }
}
