/*
 * Reports a service name, version and enabled flag by forwarding each getter to the delegate's d,
 * i and j methods.
 */
package ignite.version;

import com.fyber.inneractive.sdk.ignite.h_2;

public final class IgniteServiceAdapter extends IgniteServiceBase {

  public IgniteServiceAdapter(IgniteSession session, h_2 delegate) {
    super( session, delegate);
  }
  
  @Override
  public final String getServiceName() {
    return delegate.d();
  }

  @Override
  public final String getServiceVersion() {
    return delegate.i();
  }

  @Override
  public final boolean isEnabled() {
    return delegate.j();
  }
}
