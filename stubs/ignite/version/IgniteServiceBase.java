package ignite.version;

import com.fyber.inneractive.sdk.ignite.h_2;

/** Stand-in for Fyber's Ignite service base: described by its delegate. */
public abstract class IgniteServiceBase {

	protected final h_2 delegate;

	protected IgniteServiceBase(IgniteSession session, h_2 delegate) {
		this.delegate = delegate;
	}

	public abstract String getServiceName();

	public abstract String getServiceVersion();

	public abstract boolean isEnabled();
}
