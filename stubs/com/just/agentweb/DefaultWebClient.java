// Small working replacement for the AgentWeb library's DefaultWebClient: only the choice the app passes.
package com.just.agentweb;

/**
 * The enum holds only DISALLOW; the library's also has ASK and DERECT.
 */
public class DefaultWebClient {
    /** How links that another app would open are handled; this wrapper never opens other apps. */
    public enum OpenOtherPageWays { DISALLOW }
}
