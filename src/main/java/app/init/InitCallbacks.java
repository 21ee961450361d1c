/*
 * Passes a network initialization result on to the given NetworkInitializationListener: a failure
 * forwards its code and message, a success forwards nothing, and both methods ignore the options
 * map.
 */
package app.init;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;

import java.util.Map;

public abstract class InitCallbacks {

    public static void notifyInitFailed(
            NetworkInitializationListener l,
            int code,
            String msg,
            Map opts
    ) {
        l.onInitFailed(code, msg);
    }

    public static void notifyInitSuccess(NetworkInitializationListener l, Map opts) {
        l.onInitSuccess();
    }
}
