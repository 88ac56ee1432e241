/*
 * Fragment that shows the bundled privacy text. It logs a Firebase screen event, inflates the
 * agreement layout and fills its text view with the raw privacy resource rendered from HTML.
 */
package obmelia.apps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Privacy extends Fragment {

    ViewGroup view;

    /**
     * Stores mainpage under the key "main page" in the fragment arguments; nothing in this class
     * reads it back.
     */
    public static Privacy newInstance(String mainpage) {
        Privacy f = new Privacy();

        Bundle args = new Bundle();
        args.putString("main page", mainpage);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Capture screen view
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(container.getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, App.spGet("uid"));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        view = (ViewGroup) inflater.inflate(R.layout.agreement, container, false);

        TextView t = (TextView) view.findViewById(R.id.t);

        InputStream inputStream;
        inputStream = getResources().openRawResource(R.raw.privacy);

        String extract = null;

        try {
            // The whole stream is read into one string; on IOException the stack trace is printed
            // and the text view stays as inflated.
            extract = IOUtils.toString(inputStream);
            t.setText( Html.fromHtml( extract ) );
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after the try so the stream is closed on both paths.
        IOUtils.closeQuietly(inputStream);

        return view;
    }

}
