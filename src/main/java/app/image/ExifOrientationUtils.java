/*
 * Static helpers over coil EXIF data: they tell whether an image is rotated, whether the rotation
 * swaps width and height, and whether a policy and MIME type call for honouring EXIF.
 */
package app.image;

import java.util.Set;

import coil.decode.ExifData;
import coil.decode.ExifOrientationPolicy;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.SetsKt;

public abstract class ExifOrientationUtils {

    private static final Set exifMimeTypes = SetsKt.setOf(new String[] {"image/jpeg", "image/webp",
            "image/heic", "image/heif"});

    public static final boolean hasOrientation(ExifData exifData) {
        return exifData.getRotationDegrees() > 0;
    }

    /**
     * Only quarter turns swap the sides: 90 and 270 do, while 0 and 180 do not.
     */
    public static final boolean swapsDimensions(ExifData exifData) {
        return exifData.getRotationDegrees() == 90 || exifData.getRotationDegrees() == 270;
    }

    /**
     * RESPECT_PERFORMANCE is true only for the four listed MIME types, so a null or other type
     * gives false. RESPECT_ALL is always true.
     */
    public static final boolean shouldRespectExif(ExifOrientationPolicy exifRespect, String str) {
        boolean z = false;
        switch (exifRespect) {
            case RESPECT_PERFORMANCE:
                if (str != null && exifMimeTypes.contains(str)) {
                    z = true;
                    break;
                }
                return false;
            case IGNORE:
                return false;
            case RESPECT_ALL:
                z = true;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return z;
    }
}
