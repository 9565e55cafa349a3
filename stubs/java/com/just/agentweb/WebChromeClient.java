// Stand-in for AgentWeb's com.just.agentweb.WebChromeClient (library not served here): Android's
// WebChromeClient, every callback passed through unchanged.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
