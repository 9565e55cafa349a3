// Stand-in for AgentWeb's com.just.agentweb.WebViewClient (library not served here): Android's
// WebViewClient, every callback passed through unchanged.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
