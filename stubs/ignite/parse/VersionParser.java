package ignite.parse;

import org.json.JSONException;
import org.json.JSONObject;

import ignite.resolve.ResolveResult;

/** Stand-in for Fyber's version reply parser: reads the "version" of the reply. */
public final class VersionParser {

	private VersionParser() {
	}

	public static ResolveResult parse(JSONObject reply) throws JSONException {
		return new ResolveResult(true, reply.getString("version"));
	}
}
