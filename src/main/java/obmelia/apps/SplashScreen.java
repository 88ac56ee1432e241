package obmelia.apps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.splunk.mint.Mint;

import java.util.Calendar;
import java.util.Random;

public class SplashScreen extends Activity {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    public static int APP_REQUEST_CODE = 99;
    private Context context;
    /**
     * Static, so it outlives this activity and is shared by all instances.
     */
    static Typeface ttf;
    static Activity activity;
    String dowhat                      = "";
    String page                        = "";
    String mobile                      = "";
    /**
     * Static version name; stays empty if the package lookup fails.
     */
    static String ver                  = "";
    TextView help;
    FrameLayout loading;
    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A uid is made only when none is stored, so it stays the same across launches.
        if (App.spGet("uid").equals("")) {
            Random rand = new Random();
            // nextInt(90000) gives 0 to 89999, so each part is a five-digit number from 10000 to
            // 99999; the stored uid looks like 12345-67890-10000-99999.
            int one     = rand.nextInt(90000) + 10000;
            int two     = rand.nextInt(90000) + 10000;
            int three   = rand.nextInt(90000) + 10000;
            int four    = rand.nextInt(90000) + 10000;

            App.spPut("uid", one + "-" + two + "-" + three + "-" + four);
        }

        // Starts the Mint crash-reporting session with the App.mint key before the rest of the
        // setup.
        Mint.initAndStartSession(this, App.mint);

        context          = getApplicationContext();
        activity         = this;
        ttf              = Typeface.createFromAsset(getAssets(), "fonts/myriad_bold_italic.ttf");
        help             = (TextView) findViewById(R.id.help);
        loading          = (FrameLayout) findViewById(R.id.loading);

        setContentView(R.layout.logo2);

        // A null token means there is no signed-in AccountKit user, so the splash and sign-up are
        // shown.
        if (AccountKit.getCurrentAccessToken() == null) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                ver              = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            setContentView(R.layout.splashscreen);

            final FrameLayout body = (FrameLayout) findViewById(R.id.body);
            final LinearLayout inside = (LinearLayout) findViewById(R.id.inside);

            // 95 dp converted to pixels for the current screen; the body slides up by this amount.
            int to = App.dpToPx(context,95);

            // Alpha is already 1, so this 3000 ms animation changes nothing visible and only
            // delays the 2500 ms upward slide started in onAnimationEnd.
            inside.setAlpha(1f);
            inside.animate().alpha(1f).setDuration(3000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Animation is now ended
                    body.animate().translationY(-to).setDuration(2500).start();
                }
            }).start();

            TextView copyright = (TextView) findViewById(R.id.copyright);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // The footers string carries XXX where the current year goes.
            copyright.setText(getResources().getString(R.string.footers).replace("XXX",year + ""));

            TextView version = (TextView) findViewById(R.id.version);
            version.setText(getResources().getString(R.string.version).replace("XXX",ver));

            // Hide the version line when it is unknown
            if (Func.isNullOrEmpty(ver)) {
                version.setVisibility(View.GONE);
            }

            Button signup = (Button) findViewById(R.id.signup);
            signup.setOnClickListener(getIn);
        } else {
            setContentView(R.layout.logo2);
            // With a token present the user is routed straight on and the splash is finished, so
            // back does not return to it.
            Func.whereToGo(activity);
            finish();
        }

    }

    /**
     * Builds and shows the terms dialog each time sign-up is tapped.
     */
    private View.OnClickListener getIn = new View.OnClickListener() {
        public void onClick(final View view) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View alertLayout        = inflater.inflate(R.layout.alertdialog_web, null);
            TextView message        = (TextView) alertLayout.findViewById(R.id.message);
            message.setText(activity.getResources().getString(R.string.splash_terms));

            TextView link = (TextView) alertLayout.findViewById(R.id.link);
            link.setText(activity.getResources().getString(R.string.terms_of_use));
            link.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    // Opens the terms page in the Web activity as a new task, with App.get_LS()
                    // and m=1 in the query.
                    Intent i = new Intent(context, Web.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("link", "http:///terms.example/terms.php?ls="+App.get_LS()+"&m=1");
                    context.startActivity(i);
                }
            });


            // Themed with R.style.AlertDialog; continue starts AccountKit phone login returning an
            // access token, while cancel only dismisses.
            final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog))
            .setPositiveButton(R.string.docontinue, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Phone
                    Intent intent = new Intent(activity, AccountKitActivity.class);
                    AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                    new AccountKitConfiguration.AccountKitConfigurationBuilder(
                    LoginType.PHONE,
                    AccountKitActivity.ResponseType.TOKEN);
                    intent.putExtra(
                    AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                    configurationBuilder.build());
                    // The result comes back to onActivityResult under APP_REQUEST_CODE.
                    startActivityForResult(intent, APP_REQUEST_CODE);

                    dialogInterface.dismiss();
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            })
            .create();

            // The custom layout is set after create and before show.
            dialog.setView(alertLayout);
            // Buttons are styled in the show listener because AlertDialog.getButton returns null
            // until the dialog has been shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.red));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(12);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.grayDark));
                }

            });

            dialog.show();
        }

    };

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including returns from the login and terms screens, on the shared
        // thread pool through Task.
        Task.execute(new HomeScreen.reg());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request is handled; other request codes fall through.
        if (requestCode == APP_REQUEST_CODE) {
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            // An AccountKit error opens the Error activity with the loggedin_not string.
            if (loginResult.getError() != null) {
                final String toastMessage = loginResult.getError().getErrorType().getMessage();
                Intent i                  = new Intent(context, Error.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("message", getResources().getString(R.string.loggedin_not));
                context.startActivity(i);
            } else if (!loginResult.wasCancelled()) {
                if (loginResult.getAccessToken() != null) {
                    final String toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                } else {
                    final String toastMessage = String.format(
                    "Success:%s...",
                    loginResult.getAuthorizationCode().substring(0, 10));
                }

                    // Reads the signed-in account: on success the phone number text is saved under
                    // mobile and the user is routed by Func.whereToGo, while on failure the Error
                    // activity shows unknown_error.
                    AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                        @Override
                        public void onSuccess(final Account account) {
                            // Get Account Kit ID
                            String accountKitId = account.getId();

                            // Get phone number
                            PhoneNumber phoneNumber = account.getPhoneNumber();
                            mobile                  = phoneNumber.toString();

                            App.spPut("mobile", mobile);

                                Func.whereToGo(activity);

                        }

                        @Override
                        public void onError(final AccountKitError error) {
                            Intent i = new Intent(context, Error.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("message", getResources().getString(R.string.unknown_error));
                            context.startActivity(i);
                        }
                    });
            }
        }
    }
}
