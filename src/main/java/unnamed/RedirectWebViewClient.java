/*
 * Watches navigations in the authorization-code sign-in used for trackers other than "garmin".
 * When the WebView heads for the redirect URI, it hides the WebView and either sends the whole
 * redirect URL to the server as SEND_AUTH_CODE or, with no usable code, just reloads the tracker
 * list.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rewardz.knrewards.R;

import java.util.HashMap;

import retrofit.MyCallback;
import retrofit.RestService;

import utils.AppController;

final class RedirectWebViewClient extends WebViewClient {
    final StepTrackerFragment fragment;
    /**
     * Prefix marking the end of sign-in; the fragment reads it from the authorization URL's
     * redirect_uri parameter.
     */
    final String redirectUri;

    RedirectWebViewClient(StepTrackerFragment fragment, String redirectUri) {
        this.fragment = fragment;
        this.redirectUri = redirectUri;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(redirectUri)) {
            Uri uri = Uri.parse(url);
            // For a redirect such as R?code=abc this yields "abc"; a missing parameter or the text
            // "null" counts as no code.
            String code = uri.getQueryParameter("code");
            fragment.webView.setVisibility(View.GONE);
            if (AppController.isNetworkAvailable()) {
                if (code != null && !code.equalsIgnoreCase("null")) {
                    if (AppController.isNetworkAvailable()) {
                        HashMap<String, String> headerMap = AppController.getInstance().getHeaders();
                        RestService restService = RestService.getInstance(fragment.context);
                        // The full redirect URL is sent, not just the code.
                        restService.sendAuthCode(headerMap, url, new MyCallback<>(fragment.context, fragment, true, fragment.context.getString(R.string.please_wait), Constants.RequestType.SEND_AUTH_CODE));
                    } else {
                        fragment.showMessage(fragment.getString(R.string.no_internet_connection));
                    }
                } else {
                    fragment.fetchConnectedServices();
                }
            } else {
                fragment.showMessage(fragment.getString(R.string.no_internet_connection));
            }
        }
        // The base class decides whether the WebView still loads the URL, matching or not.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
