// Stand-in for the Facebook login button: a tap starts the login for a result (request code
// CallbackManager.LOGIN_REQUEST_CODE) that the registered callback manager hands on.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private String[] permissions = new String[0];

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In this stub a tap always starts a new login, while Facebook's LoginButton offers to log
        // out when a user is already logged in.
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((Activity) getContext()).startActivityForResult(
                        new Intent(ACTION_LOGIN).putExtra("permissions", permissions), CallbackManager.LOGIN_REQUEST_CODE);
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }
}
