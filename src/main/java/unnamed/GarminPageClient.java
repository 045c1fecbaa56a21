/*
 * First stage of the header-authorized sign-in used for "garmin". On reaching the redirect URL it
 * hands the WebView to AuthCompletionClient and reloads that URL with the Authorization header. A
 * finished URL ending in "null" ends the flow at once with a list refresh.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import utils.AppController;

final class GarminPageClient extends WebViewClient {
    final StepTrackerFragment fragment;

    GarminPageClient(StepTrackerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String redirectUri = AppController.getInstance().getRedirectUrl();
        if (url.endsWith("null")) {
            fragment.webView.setVisibility(View.GONE);
            fragment.fetchConnectedServices();
        } else if (url.startsWith(redirectUri)) {
            // The client is swapped before the reload, so the reload's finish is not matched here
            // again and reloaded without end.
            fragment.webView.getSettings().setJavaScriptEnabled(true);
            fragment.webView.setWebViewClient(new AuthCompletionClient(fragment));
            String token = AppController.getInstance().getAuthorizationHeader();
            // With a blank token nothing is loaded and the redirect page stays shown.
            if (!token.trim().equals("")) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                fragment.webView.loadUrl(url, headers);
            }
        }
    }
}
