/*
 * Ends the header-authorized web sign-in: once a page at the app's redirect URL finishes loading,
 * the fragment reloads its tracker list from the server and hides the WebView.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import utils.AppController;

final class AuthCompletionClient extends WebViewClient {
    final StepTrackerFragment fragment;

    AuthCompletionClient(StepTrackerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String redirectUri = AppController.getInstance().getRedirectUrl();
        // A blank redirect URL is skipped, because every URL starts with an empty prefix.
        if (!redirectUri.trim().equals("") && url.startsWith(redirectUri)) {
            fragment.fetchConnectedServices();
            fragment.webView.setVisibility(View.GONE);
        }
    }
}
