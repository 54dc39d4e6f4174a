/*
 * Runs a change-password screen whose fields are filled only from an on-screen digit keypad. Each
 * key press goes to onClick, which appends a digit to, or deletes the last character from,
 * whichever of the four fields has focus. Enter checks that all four fields are filled, that the
 * new and confirm values match, and that the current value matches the "currentpass" preference.
 * Only then are the new password and hint saved through PrefStore. A success dialog closes the
 * screen, and an interstitial ad is loaded on creation and shown as soon as it arrives.
 */
package com.garratix.whatsappmessageschedular;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garratix.whatsappmessageschedular.Common.PrefStore;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private Button key0Button;
    private Button key1Button;
    private Button key2Button;
    private Button key3Button;
    private Button key4Button;
    private Button key5Button;
    private Button key6Button;
    private Button key7Button;
    private Button key8Button;
    private Button key9Button;
    private Button enterButton;
    private Button backButton;
    private EditText newPassField;
    private EditText confirmPassField;
    private EditText currentPassField;
    private EditText hintField;
    /**
     * Created in onCreate before loadAd runs, so loadAd and the listener can rely on it being set.
     */
    InterstitialAd interstitialAd;
    boolean adShown=false;


    /**
     * Starts an asynchronous load; the listener set in onCreate shows the ad when the load
     * completes.
     */
    private void loadAd() {
        AdRequest adRequest=new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Focus is checked in a fixed order, and only the first focused field changes; if none has
     * focus the digit is dropped. The existing text is trimmed before appending, so "12" plus "3"
     * becomes "123", and any trailing spaces are removed.
     */
    private void appendToFocusedField(String number) {
        if (currentPassField.hasFocus()) {
            String value=currentPassField.getText().toString().trim();
            currentPassField.setText(value + number);
        } else if (newPassField.hasFocus()) {
            String value=newPassField.getText().toString().trim();
            newPassField.setText(value + number);
        } else if (confirmPassField.hasFocus()) {
            String value=confirmPassField.getText().toString().trim();
            confirmPassField.setText(value + number);
        } else if (hintField.hasFocus()) {
            String value=hintField.getText().toString().trim();
            hintField.setText(value + number);
        }
    }


    /**
     * Must run after setContentView, since every findViewById here looks up views in the inflated
     * layout.
     */
    private void bindViews() {

        key1Button=(Button) findViewById(R.id.key1);
        key2Button=(Button) findViewById(R.id.key2);
        key3Button=(Button) findViewById(R.id.key3);
        key4Button=(Button) findViewById(R.id.key4);
        key5Button=(Button) findViewById(R.id.key5);
        key6Button=(Button) findViewById(R.id.key6);
        key7Button=(Button) findViewById(R.id.key7);
        key8Button=(Button) findViewById(R.id.key8);
        key9Button=(Button) findViewById(R.id.key9);
        key0Button=(Button) findViewById(R.id.key0);
        backButton=(Button) findViewById(R.id.key_back);
        enterButton=(Button) findViewById(R.id.key_enter);
        newPassField=(EditText) findViewById(R.id.et_pass);
        currentPassField=(EditText) findViewById(R.id.et_currentpass);
        confirmPassField=(EditText) findViewById(R.id.et_confirmpass);
        hintField=(EditText) findViewById(R.id.et_hint);

        // Plain text class with no password variation, so entered digits show unmasked in the
        // three password fields.
        newPassField.setInputType(InputType.TYPE_CLASS_TEXT);
        confirmPassField.setInputType(InputType.TYPE_CLASS_TEXT);
        currentPassField.setInputType(InputType.TYPE_CLASS_TEXT);

        // The on-screen keypad is used for input, so the soft keyboard is kept hidden
        newPassField.setOnTouchListener(new View.OnTouchListener() {

            // Passing the event to the view's own handler still lets it take focus and place the
            // cursor, so appendToFocusedField can find it. The keyboard is then hidden, and
            // returning true consumes the touch. The hint field gets no such listener.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        confirmPassField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return true;
            }
        });

        currentPassField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

    }

    /**
     * Every key routes to this activity's onClick, which tells them apart by view id.
     */
    private void setKeyListeners() {

        key0Button.setOnClickListener(this);
        key1Button.setOnClickListener(this);
        key2Button.setOnClickListener(this);
        key3Button.setOnClickListener(this);
        key4Button.setOnClickListener(this);
        key5Button.setOnClickListener(this);
        key6Button.setOnClickListener(this);
        key7Button.setOnClickListener(this);
        key8Button.setOnClickListener(this);
        key9Button.setOnClickListener(this);
        backButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);

    }

    /**
     * Only closes the dialog; the typed values stay in the fields for correction.
     */
    private void showMismatchAlert() {
        new cn.pedant.SweetAlert.SweetAlertDialog(this,cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Password Mismatch")
                .setConfirmText("Ok")
                .setContentText("Please Enter Correct Confirm Password")
                .showCancelButton(false)
                .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Confirming both dismisses the dialog and finishes the activity, returning to the previous
     * screen.
     */
    private void showPasswordChangedAlert() {
        new cn.pedant.SweetAlert.SweetAlertDialog(this,cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Password Changed")
                .setConfirmText("Ok")
                .setContentText("Password Changed Successfully")
                .showCancelButton(false)
                .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Shown when the current-password field does not match the stored password; fields are left as
     * typed.
     */
    private void showIncorrectPasswordAlert() {
        new cn.pedant.SweetAlert.SweetAlertDialog(this,cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Incorrect Password")
                .setConfirmText("Ok")
                .setContentText("Please Enter Correct Current Password")
                .showCancelButton(false)
                .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                })
                .show();
    }

    /**
     * value must be the text of the field that currently has focus, because focus is checked again
     * here in the same order as the caller uses. The last character is dropped, so "123" becomes
     * "12". An empty value changes nothing, and since the caller passes trimmed text, trailing
     * spaces also disappear.
     */
    public void deleteFromFocusedField(String value) {
        if (currentPassField.hasFocus()) {
            if (value.length() > 0) {
                currentPassField.setText(value.substring(0,value.length() - 1));
            }
        } else if (newPassField.hasFocus()) {
            if (value.length() > 0) {
                newPassField.setText(value.substring(0,value.length() - 1));
            }
        } else if (confirmPassField.hasFocus()) {
            if (value.length() > 0) {
                confirmPassField.setText(value.substring(0,value.length() - 1));
            }
        } else if (hintField.hasFocus()) {
            if (value.length() > 0) {
                hintField.setText(value.substring(0,value.length() - 1));
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Digit keys append to the focused field, back deletes from it, and enter validates and
        // saves.
        switch (v.getId()) {
            case R.id.key1:
                appendToFocusedField("1");
                break;

            case R.id.key2:
                appendToFocusedField("2");
                break;

            case R.id.key3:
                appendToFocusedField("3");
                break;

            case R.id.key4:
                appendToFocusedField("4");
                break;

            case R.id.key5:
                appendToFocusedField("5");
                break;

            case R.id.key6:
                appendToFocusedField("6");
                break;

            case R.id.key7:
                appendToFocusedField("7");
                break;

            case R.id.key8:
                appendToFocusedField("8");
                break;

            case R.id.key9:
                appendToFocusedField("9");
                break;

            // Reads the trimmed text of the focused field and hands it to deleteFromFocusedField,
            // which again chooses the same field by focus.
            case R.id.key_back:

                if (currentPassField.hasFocus()) {
                    deleteFromFocusedField(currentPassField.getText().toString().trim());
                } else if (newPassField.hasFocus()) {
                    deleteFromFocusedField(newPassField.getText().toString().trim());
                } else if (confirmPassField.hasFocus()) {
                    deleteFromFocusedField(confirmPassField.getText().toString().trim());
                } else if (hintField.hasFocus()) {
                    deleteFromFocusedField(hintField.getText().toString().trim());
                }

                break;

            case R.id.key0:
                appendToFocusedField("0");
                break;

            // The first empty field gets an error and the rest are not checked. These tests use
            // the raw text, so a field holding only spaces counts as filled.
            case R.id.key_enter:
                if (currentPassField.getText().toString().equals("")) {
                    currentPassField.setError("Please Enter Current Password");
                } else if (newPassField.getText().toString().equals("")) {
                    newPassField.setError("Please Enter New Password");
                } else if (confirmPassField.getText().toString().equals("")) {
                    confirmPassField.setError("Please Enter Confirm Password");
                } else if (hintField.getText().toString().equals("")) {
                    hintField.setError("Please Enter Hint Password");
                } else {
                    // The new and confirm values are compared ignoring letter case.
                    if (!newPassField.getText().toString().equalsIgnoreCase(confirmPassField.getText().toString())) {
                        showMismatchAlert();
                    } else {
                        // Checked only after the new values agree, so a mismatch dialog takes
                        // priority over a wrong current password.
                        if (!currentPassField.getText().toString().equalsIgnoreCase(PrefStore.getPreference(getApplicationContext(),"currentpass"))) {
                            showIncorrectPasswordAlert();
                        } else {
                            // The hint is saved alongside the new password under "hintpass"; both
                            // are written before the success dialog appears.
                            PrefStore.savePreference(getApplicationContext(),"currentpass","" + newPassField.getText().toString());
                            PrefStore.savePreference(getApplicationContext(),"hintpass","" + hintField.getText().toString());
                            showPasswordChangedAlert();

                        }
                    }

                }
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);
        interstitialAd=new InterstitialAd(ChangePasswordActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.fullbanner_ad_unit_id));
        // onAdLoaded shows the interstitial as soon as loading finishes, over whatever the user is
        // doing; onAdClosed takes no action.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                Log.e("IN LOAD","LOADER");
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                super.onAdLoaded();
            }
        });
        // The listener is attached before loadAd so the load callback is caught. bindViews must
        // precede setKeyListeners, which uses the buttons it assigns.
        loadAd();
        bindViews();
        setKeyListeners();
    }


}
