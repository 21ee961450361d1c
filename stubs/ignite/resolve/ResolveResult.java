package ignite.resolve;

/** Stand-in for Fyber's version resolve result. */
public class ResolveResult {

	public final boolean resolved;
	public final String version;

	public ResolveResult(boolean resolved, String version) {
		this.resolved = resolved;
		this.version = version;
	}
}
