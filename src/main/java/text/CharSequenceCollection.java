package text;

import java.util.Collection;

import markers.SequenceMarker;

/**
 * Declares no members; it only joins a raw Collection with SequenceMarker.
 */
public interface CharSequenceCollection extends Collection, SequenceMarker {
}
