/*
 * Login screen that puts saved credentials back into the form, shows the app version, and sends
 * the mobile number and password to the REST service while an indeterminate progress dialog is
 * shown. A reply code of 200 saves the credentials, the user id and two permission values, then
 * loginSuccess either opens MainActivity or shows a no-permission toast. Other codes and Retrofit
 * failures go through loginFailed. A failure whose error body gives a null Reply triggers one
 * automatic retry, guarded by isFirst. Views are injected by the generated view binder, so
 * onCreate must call ButterKnife.bind before touching any of them.
 */
package com.garvivex.newyadeatest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvivex.newyadeatest.beans.LoginBack;
import com.garvivex.newyadeatest.rest.ErrorCode;
import com.garvivex.newyadeatest.rest.LoginRequest;
import com.garvivex.newyadeatest.rest.Reply;
import com.garvivex.newyadeatest.rest.RestClient;
import com.garvivex.newyadeatest.support.GlobalContext;
import com.garvivex.newyadeatest.support.LocalStorage;
import com.garvivex.newyadeatest.utils.LogUtils;
import com.garvivex.newyadeatest.utils.SpUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.edit_text_login_password)
    EditText mEtPassword;
    @BindView(R.id.edit_text_login_user_name)
    EditText mEtUsername;
    @BindView(R.id.version)
    TextView version;
    private int detectPermission;
    private int rebindPermission;
    /**
     * Only doTryLogin clears this, so at most one automatic retry happens for each instance of
     * this activity.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);
        String number = SpUtils.getString("loginNumber",null);
        // The password is restored only when a number was saved; a successful login writes both
        // together.
        if(number != null){
            String pass = SpUtils.getString("loginPass",null);
            mEtUsername.setText(number);
            mEtPassword.setText(pass);
        }

        loadVersion();
    }

    @SuppressLint({"StringFormatInvalid", "LocalSuppress"})
    private void loadVersion(){
        String versionStr = getVersionName(this);
        if(versionStr != null) {
            version.setText(String.format(getString(R.string.version), versionStr));
        }else{
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            version.setVisibility(View.INVISIBLE);
        }

    }
    @OnClick(R.id.button_login)
    void onLogin() {
        // Captured as final so the callback saves exactly the text that was submitted, even if the
        // fields change while the request is in flight.
        final String mobile = mEtUsername.getText().toString();
        final String password = mEtPassword.getText().toString();

        // An empty field only logs and returns, before any dialog is built, so the user sees no
        // message.
        if (TextUtils.isEmpty(mEtUsername.getText())) {
            Log.e("mEtUsername", "empty");
            return;
        }
        if (TextUtils.isEmpty(mEtPassword.getText())) {
            Log.e("mEtPassword", "empty");
            return;
        }
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .backgroundColor(getResources().getColor(R.color.white))
                .content(R.string.logining)
                .contentColor(getResources().getColor(R.color.black))
                .progress(true,15000)
                .build();
        dialog.show();
        final LoginRequest req = new LoginRequest();
        req.mMobile = mEtUsername.getText().toString();
        req.mPassword = mEtPassword.getText().toString();
        RestClient.getRestService().login(req,
                new Callback<LoginBack>() {
                    @Override
                    public void success(LoginBack garvivexPlusLoginBack, Response response) {
                        // The HTTP call itself succeeded, but the body's own code decides;
                        // anything other than 200 counts as a failed login.
                        if(garvivexPlusLoginBack.getCode()==200) {
                            SpUtils.putString("loginNumber",mobile);
                            SpUtils.putString("loginPass",password);
                            // Both permissions are stored as 0 here, so loginSuccess takes its
                            // else branch, and MainActivity's setTab leaves every tab enabled.
                            int detectPermission = 0;
                            int rebindPermission = 0;
                            if(mobile != null){
                                LocalStorage.saveUserID(mobile);
                                LocalStorage.saveDetectPermission(detectPermission);
                                LocalStorage.saveRebindPermission(rebindPermission);
                                loginSuccess(dialog,detectPermission,rebindPermission);
                            }
                        } else {
                            loginFailed(dialog);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loginFailed(dialog);

                        if(dialog!=null && !dialog.isCancelled()) {
                            dialog.dismiss();
                        }
                        try {
                            // getBodyAs converts the error response body into a Reply; a
                            // conversion error, or a Reply whose errorCode is null reaching
                            // equals, is a RuntimeException and lands in the catch below.
                            Reply reply = (Reply) error.getBodyAs(Reply.class);
                            if (reply != null) {
                                if (reply.errorCode.equals(ErrorCode.MOBILE_NOT_EXIST)) {
                                    Toast.makeText(LoginActivity.this,getString(R.string.username_not_exist),Toast.LENGTH_SHORT).show();
                                }else if(reply.errorCode.equals(ErrorCode.WRONG_PASSWORD)){
                                    Toast.makeText(LoginActivity.this,getString(R.string.error_invalid_password),Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(LoginActivity.this,getString(R.string.login_failed),Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A null Reply means there was no usable error body; the first
                                // time, the whole login is run again, which builds and shows a
                                // fresh dialog.
                                if (isFirst) {
                                    doTryLogin();
                                } else {
                                    Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }catch (RuntimeException e){
                            Log.e("error login", error.toString());
                            Toast.makeText(LoginActivity.this,getString(R.string.login_failed),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );


    }

    private void doTryLogin() {
        // Cleared before calling onLogin so a second null-body failure shows a toast instead of
        // retrying again.
        isFirst = false;
        onLogin();
        LogUtils.e("登录重试", "11111111");
    }



    private void loginFailed(MaterialDialog dialog){
        // Dismissing here closes the progress dialog on both the non-200 path and the Retrofit
        // failure path.
        Toast.makeText(this,getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
    private void loginSuccess(MaterialDialog dialog,int DetectPermission,int RebindPermission) {
        if (dialog != null && !dialog.isCancelled()) {
            dialog.dismiss();
        }
        // The user is held on this screen only when both permissions are nonzero; for example
        // (0,0) or (1,0) opens MainActivity, and finish removes this screen from the back stack.
        if(DetectPermission != 0 && RebindPermission != 0 ){

            Toast.makeText(GlobalContext.getGlobalContext(),"对不起，您没有权限",Toast.LENGTH_LONG).show();
        }else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
    @OnClick(R.id.button_login_reset)
    void onResetPassword() {
        // The field is null after the view binder's unbind, so a late click does nothing.
        if (mEtPassword == null) {
            return;
        }
        mEtPassword.setText("");
    }

    /**
     * Looks up this package's own info with no extra flags and returns its versionName, which
     * loadVersion formats into the version label.
     */
    public String getVersionName(final Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

}
