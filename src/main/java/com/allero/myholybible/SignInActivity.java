/*
 * Signs the user in with either Google Sign-In or the Facebook login button, then exchanges that
 * provider's token for a Firebase credential and signs in through the shared
 * FirebaseHolder.firebaseAuth. onCreate must run first, because it builds the GoogleApiClient,
 * assigns FirebaseHolder.firebaseAuth and creates the Facebook CallbackManager, which the later
 * callbacks all use. Both providers report back through onActivityResult, which passes every
 * result to the Facebook CallbackManager and reads the Google result for request code 9001. On
 * Firebase success the provider name is saved under "loginProviderName", result code 1 is set and
 * onBackPressed closes the screen; on failure a toast is shown.
 */
package com.allero.myholybible;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import app.bible.util.AppUtils;

/**
 * The activity is its own click listener for the dismiss and Google buttons, and the
 * connection-failure listener handed to enableAutoManage in onCreate.
 */
public class SignInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener{

    private final String TAG="SignInActivity";

    private GoogleApiClient googleApiClient;

    private SignInButton signInButton;
    private Button dismissButton;

    /**
     * Stays null until initializeFacebookLoginButton runs; onActivityResult checks for null, so
     * results that arrive before then are not forwarded.
     */
    private CallbackManager callbackManager=null;


    /**
     * The account is turned into a Firebase credential from acct.getIdToken(). Only when task.isSuccessful() is true
     * is the screen closed; otherwise a toast is shown and the screen stays open.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {

        Log.d(TAG, "firebaseAuthWithGooogle:" + acct.getId());

        // The second argument is the access token, passed as null, so only the ID token requested
        // through requestIdToken in onCreate is used.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Passing this activity as the first argument ties the listener to the activity's
        // lifecycle, so the listener is removed when the activity stops.
        FirebaseHolder.firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<Object> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(SignInActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            AppUtils.saveStringPref(SignInActivity.this, "loginProviderName", "google");
                            // Result code 1 tells the caller that sign-in succeeded; the failure
                            // branch above sets no code, so any code set earlier by
                            // signInWithGoogle remains.
                            setResult(1);
                            try {
                                // Closing through onBackPressed returns the result set above to
                                // the caller; an exception here is caught and only logged, so the
                                // completion callback does not crash.
                                onBackPressed();
                            }catch (Exception e){
                                Log.d(TAG, "Calling onBackPressed " + e.toString());
                            }
                        }
                    }
                });
    } // firebaseAuthWithGoogle

    /**
     * Same flow as the Google path, but on success it also stores FirebaseHolder.firebaseAuth.getCurrentUser()
     * in FirebaseHolder.firebaseUser.
     */
    private void handleFacebookAccessToken(@NonNull AccessToken accessToken) {
        Log.d(TAG, "handleFacebookAccessToken:" + accessToken);

        // Only the token string goes into the credential; the credential's provider is logged
        // below to confirm the exchange.
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        Log.d(TAG, (credential!=null)? (" handleFacebookAccessToken got credential " + credential.getProvider()):
                " handleFacebookAccessToken Credential was null.");

        FirebaseHolder.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<Object> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        // If sign in fails, display a message to the user.

                        if (task.isSuccessful()) {
                            Log.d(TAG,"handleFacebookAccessToken firebase authentication after facebook succeeded, apparently");
                            // Caches the signed-in Firebase user in the shared holder;
                            // initializeFacebookLoginButton reads this field the next time the
                            // screen is created to decide whether to log out of Facebook first.
                            FirebaseHolder.firebaseUser = FirebaseHolder.firebaseAuth.getCurrentUser();
                            AppUtils.saveStringPref(SignInActivity.this, "loginProviderName", "facebook");
                            // setSignInResult only sets the code, so onBackPressed below is what
                            // closes the screen.
                            setSignInResult(1);
                            try {
                                onBackPressed();
                            }catch (Exception e){
                                Log.d(TAG, "Calling onBackPressed " + e.toString());
                            }
                        } else {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(SignInActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            // -1 tells the caller that the Facebook-to-Firebase exchange failed;
                            // the screen stays open so the user can try again.
                            setSignInResult(-1);
                        }
                    }
                });
    }

    /**
     * When FirebaseHolder.firebaseUser is null, LoginManager.getInstance().logOut() runs first, and any
     * exception it throws is only logged.
     */
    private void initializeFacebookLoginButton() {
        try {
            // A null cached user means no Firebase session is known here, so any leftover Facebook
            // session is cleared and the login button starts signed out.
            if(FirebaseHolder.firebaseUser == null){
                Log.d(TAG, "Maybe the user logout ?! so try to logout of Facebook");
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e){
            Log.d(TAG, "initializeFacebookLoginButton()");
        }
        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();

        // The CallbackManager is created before this lookup, so onActivityResult can still forward
        // to it even when the button is missing from the layout.
        LoginButton loginButton = (LoginButton) findViewById(R.id.fbLogin_button);
        if(loginButton == null){
            Log.d(TAG, "Facebook Login button not found. exiting");
            return;
        }
        // These permissions must be set before the user taps the button, because they decide what
        // the Facebook login dialog asks for.
        loginButton.setReadPermissions("email", "public_profile");

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                // Only the success case goes on to Firebase; cancel and error are just logged and
                // set no result code.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
            }
        });

    }

    /**
     * A thin wrapper over setResult; it does not finish the activity.
     */
    private void setSignInResult(int result)
    {
        setResult(result);
    }

    private void signInWithGoogle() {
        // Request code 9001 must match the check in onActivityResult, or the Google result is
        // never read.
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 9001);
        // Code 1 is set as soon as the account picker launches, before any sign-in outcome is
        // known.
        setResult(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every activity result goes to the Facebook manager first, because the Facebook login
        // button also delivers its outcome through this method.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
            Log.d(TAG, "onActivityResult fbCallbackManager was called");
        }

        // 9001 is the request code used in signInWithGoogle.
        if (requestCode == 9001) {
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            // A failure here, including the user backing out of the account picker, is only
            // logged, with no toast and no change to the result code.
            if (result.isSuccess()) {
                // The signed in account is stored in the result
                GoogleSignInAccount account = result.getSignInAccount();
                // Google Sign In was successful, authenticate with Firebase
                firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed
                Log.e(TAG, "Google Sign In failed.");
            }
        }

    } // onActivityResult

    @Override
    public void onClick(View view) {

        // Only the dismiss and Google buttons route here; the privacy text and the Facebook button
        // have their own listeners.
        switch (view.getId()){
            case R.id.butDismiss :
                Log.d(TAG,"User canceled login....");
                try {
                    onBackPressed();
                }catch (Exception e){
                    Log.d(TAG, "Calling onBackPressed " + e.toString());
                }
                break;

            case R.id.sign_in_button:
                signInWithGoogle();
                break;
        }
    } // onClick

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and title
        setContentView(R.layout.activity_sign_in);
        // The title joins two string resources with " - ", giving the app name followed by the
        // sign-in label.
        setTitle(getString(R.string.app_name) + " - " + getString(R.string.sign_in));

        // Views
        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        dismissButton = (Button) findViewById(R.id.butDismiss);

        dismissButton.setOnClickListener(this);
        TextView privacy = (TextView) findViewById(R.id.txtLoginPrivacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opening the privacy page is wrapped, so a failure to launch a viewer is only
                    // logged.
                    AppUtils.openUrl("http://www.publisher.example/index.php/about-us/privacy-policy", SignInActivity.this);
                } catch (Exception e) {
                    Log.d(TAG, "open privacy link failed. " + e.toString());
                }
            }
        });

        // Set click listeners
        signInButton.setOnClickListener(this);

        // Google sign-in options
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // Google Sign-In options specified by gso.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.enableAutoManage(this, this /* OnConnectionFailedListener */);
        // The options built above include requestIdToken, which makes acct.getIdToken() available
        // later in firebaseAuthWithGoogle; the web client ID resource must belong to the same
        // Firebase project.
        builder.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso);
        googleApiClient = builder.build();

        // Initialize Firebase
        FirebaseHolder.firebaseAuth = FirebaseAuth.getInstance();
        // Runs after FirebaseHolder.firebaseAuth is assigned above, because the Facebook callbacks
        // and handleFacebookAccessToken sign in through that shared instance.
        initializeFacebookLoginButton();

    } // onCreate

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Google Play Services connection failed.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        // Shows only a toast; the Facebook button does not depend on the GoogleApiClient.
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();

    }

}
