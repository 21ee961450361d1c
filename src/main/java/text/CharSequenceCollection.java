package text;

import java.util.Collection;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Declares no members; it only joins a raw Collection with KMappedMarker.
 */
public interface CharSequenceCollection extends Collection, KMappedMarker {
}
