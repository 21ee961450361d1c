/*
 * Resolves a service version into a ResolveResult that is stored on the session, then posts the
 * callback to the main-thread handler. If the session is unavailable, or the version call or
 * parsing throws, a failed result with an empty string is stored instead. Either way, the callback
 * is posted.
 */
package ignite.version;

import org.json.JSONObject;

import ignite.error.ErrorCode;
import ignite.error.ErrorReporter;
import ignite.log.Logger2;
import ignite.parse.VersionParser;
import ignite.resolve.ResolveResult;
import ignite.thread.MainThread;

public final class VersionResolveTask implements Runnable {

  public final IgniteSession session;
  public final Runnable callback;

  public VersionResolveTask(final IgniteSession session,
                            final ResolveCallback callback) {
    this.session = session;
    this.callback = callback;
  }

  @Override
  public final void run() {
    final IgniteSession session = this.session;
    ResolveResult resolveResult;
    if (session.isAvailable()) {
      try {
        String result = session.service.version();
        resolveResult = VersionParser.parse( new JSONObject( result));
      } catch (Exception e) {
        // Failures are reported and logged rather than rethrown, so the steps below still store a
        // result and post the callback.
        ErrorReporter.report(ErrorCode.ONE_DT_GENERAL_ERROR, e);
        Logger2.warn(
            "%s: resolveIgniteServiceVersion : unable to resolve version : %s"
            , "IgniteAuthenticationComponent"
            , e.toString());
        resolveResult = new ResolveResult(false, "");
      }
    } else { resolveResult = new ResolveResult(false, ""); }
    // The result is stored before posting, so the callback sees the outcome of this run.
    session.resolveResult = resolveResult;
    MainThread.handler.post(callback);
  }
}
