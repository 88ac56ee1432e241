/*
 * Fills the screen with a WebView and loads the "link" extra; without extras the view stays blank,
 * and a missing link loads the empty string.
 */
package obmelia.apps;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page given in the extra "link".
 */
public class Web extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            web.loadUrl(extras.getString("link", ""));
        }
    }
}
