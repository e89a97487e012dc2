// Small working replacement for the AgentWeb library's PermissionInterceptor callback.
package com.just.agentweb;

public interface PermissionInterceptor {
    /** True intercepts (refuses) the page's request for the permissions. */
    boolean intercept(String url, String[] permissions, String action);
}
