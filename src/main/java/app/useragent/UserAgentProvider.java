/*
 * Supplies the user-agent string that describes the registered components.
 */
package app.useragent;

public interface UserAgentProvider {
    String getUserAgent();
}
