package ignite.version;

import ignite.resolve.ResolveResult;

/** Stand-in for Fyber's Ignite session: available while it holds a bound service. */
public class IgniteSession {

	/** The bound Ignite service. */
	public interface Service {
		/** The service's version as JSON. */
		String version();
	}

	public final Service service;
	public volatile ResolveResult resolveResult;

	public IgniteSession(Service service) {
		this.service = service;
	}

	public boolean isAvailable() {
		return service != null;
	}
}
