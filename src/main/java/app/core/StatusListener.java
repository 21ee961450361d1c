/*
 * Callback interface that receives either a text message or an event code with an int value.
 */
package app.core;

public interface StatusListener {

    void onMessage(String message);

    void onEvent(String code, int value);
}
