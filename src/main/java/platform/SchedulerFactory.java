/*
 * Returns an UnconfinedDispatcher when useUnconfined is true, else a DefaultDispatcher, creating a
 * new one on each call.
 */
package platform;

public abstract class SchedulerFactory {
    public static final Dispatcher createDispatcher(boolean useUnconfined) {
        return useUnconfined ? new UnconfinedDispatcher() : new DefaultDispatcher();
    }
}
