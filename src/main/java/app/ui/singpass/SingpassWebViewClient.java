/*
 * Watches the Singpass pages loaded in the WebView and checks each finished page's URL for the
 * sign-in result. If the URL carries an authorisation code and state, the screen switches to a
 * progress message and posts both values to the backend; the reply goes to the activity's
 * GetDetailApiCall1 callback. If the URL carries an error description, the description is shown in
 * a toast and the screen is left.
 */
package app.ui.singpass;

import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiClient;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.singpass.SingpassActivity;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Objects;


public final class SingpassWebViewClient extends WebViewClient {
    public final SingpassActivity activity;
    public SingpassWebViewClient(SingpassActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Deferring to the default lets this WebView load every navigation itself, so redirects
        // that carry the result reach onPageFinished.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // String.valueOf turns a null URL into "null", so these contains checks never throw.
        if (String.valueOf(url).contains("?code")) {
            String str = String.valueOf(url);
            String substringBetween = activity.substringBetween(str, "code=", "&state");
            // Appending "***" gives the state value an end marker, since it is the last parameter.
            // For "...?code=abc&state=xyz", the code is "abc" and the state is "xyz".
            String sb = str + "***";
            String substringBetween2 = activity.substringBetween(sb, "state=", "***");
            // If either value is null, this throws a NullPointerException before any view or
            // network change is made.
            Objects.requireNonNull(substringBetween);
            Objects.requireNonNull(substringBetween2);
            SingpassActivity singpassActivity = activity;
            ApiClient apiClient = new ApiClient(singpassActivity);
            // The WebView is hidden and a wait message is shown while the details request runs.
            LinearLayout linearLayout = singpassActivity.findViewById(R.id.progressbar);
            linearLayout.setVisibility(View.VISIBLE);
            WebView webView = singpassActivity.findViewById(R.id.webview);
            webView.setVisibility(View.GONE);
            TextView textView = singpassActivity.findViewById(R.id.txtSingpass);
            textView.setText("Please wait retrieving information...");
            HashMap hashMap = new HashMap();
            hashMap.put("state", substringBetween2);
            hashMap.put("authcode", substringBetween);
            apiClient.post((String) null, "/singpass/getdetails", false, hashMap, false, false, new SingpassActivity.GetDetailApiCall1(singpassActivity));
        } else if (String.valueOf(url).contains("?error-description")) {
            String str2 = String.valueOf(url);
            String decode;
            try {
                // The description is URL-decoded as UTF-8; for example, "Access%20denied" becomes
                // "Access denied".
                decode = URLDecoder.decode(activity.substringBetween(str2, "error-description=", "&error"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw rethrow(e);
            }
            Toast.makeText(activity, decode, Toast.LENGTH_SHORT).show();
            // After the toast, the error case is handed to the activity's back handling.
            activity.onBackPressed();
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the original exception object be thrown as is. The
        // RuntimeException return type exists only so callers can write throw rethrow(e).
        throw (T) thrown;
    }
}
