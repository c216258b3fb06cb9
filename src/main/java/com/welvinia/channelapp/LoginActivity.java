/*
 * Collects an email and password and, when the button is pressed, either shows a message or
 * finishes once SignIn.signIn returns true for them.
 */
package com.welvinia.channelapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import stubs.SignIn;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        EditText email = findViewById(R.id.loginEmail);
        EditText password = findViewById(R.id.loginPassword);
        TextView message = findViewById(R.id.loginMessage);
        findViewById(R.id.loginButton).setOnClickListener(v -> {
            String emailText = email.getText().toString();
            String passwordText = password.getText().toString();
            // Empty fields are refused here without calling SignIn; text made only of spaces is
            // not empty and goes through to the sign-in call.
            if (emailText.isEmpty() || passwordText.isEmpty()) {
                message.setText(R.string.loginEmpty);
            } else if (SignIn.signIn(emailText, passwordText)) {
                // Finishing returns to whichever screen started the login; no result is set for
                // it.
                finish();
            } else {
                message.setText(R.string.loginRefused);
            }
        });
    }
}
