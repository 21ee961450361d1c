package ignite.error;

/** Stand-in for Fyber's error codes. */
public enum ErrorCode {
	ONE_DT_GENERAL_ERROR
}
