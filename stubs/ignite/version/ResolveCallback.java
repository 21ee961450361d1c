package ignite.version;

/** Stand-in for Fyber's callback after a version resolve, run on the main thread. */
public interface ResolveCallback extends Runnable {
}
