// Small working replacement for the AgentWeb library's UI controller base: only the type setAgentWebUIController takes.
package com.just.agentweb;

/** Base for the app's UI controller. The wrapper draws its own indicator and error page, so it calls nothing here. */
public class AgentWebUIControllerImplBase {
}
