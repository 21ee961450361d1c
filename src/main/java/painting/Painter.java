/*
 * Declares an asynchronous painting call on a target that supplies an image request and size.
 */
package painting;

import coil.request.ImageRequest;
import coil.size.Size;

import kotlin.coroutines.Continuation;

public interface Painter {
    public interface Target {
        public ImageRequest getTarget();
        public Size getSize();
    }
    Object paint(Target target, Continuation constraint);
}
