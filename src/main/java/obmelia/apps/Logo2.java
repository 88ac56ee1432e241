/*
 * A splash screen. It records in preferences that the splash ran, logs a screen-view analytics
 * event, and four seconds later opens HomeScreen with the extra where=splash.
 */
package obmelia.apps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Logo2 extends FragmentActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo2);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Stored before the delay, so the flag is set even if HomeScreen is never reached.
        App.spPut( "splash", "yes" );

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( this );
        Bundle bundle = new Bundle();
        bundle.putString( FirebaseAnalytics.Param.ITEM_ID, App.spGet( "uid" ) );
        bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName() );
        bundle.putString( FirebaseAnalytics.Param.CONTENT_TYPE, "screen" );
        // Logs the same screen event as the other screens, with the user id and this class name.
        mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // A Handler built on the main thread runs the posted Runnable on that thread after 4000
        // ms.
        Handler handler = new Handler();
        handler.postDelayed( new Runnable() {
            public void run() {

                // finish is not called, so this screen stays on the back stack beneath HomeScreen.
                Intent intent = new Intent( Logo2.this, HomeScreen.class );
                intent.putExtra( "where", "splash" );
                startActivity( intent );

            }

        }, 4000);

    }

}
