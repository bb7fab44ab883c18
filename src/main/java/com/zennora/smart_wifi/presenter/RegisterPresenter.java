/*
 * Drives sign-up and password reset. getVerificationCode asks the SDK to send a code to an
 * account; register or reset_password then submit that code along with a password. The email or
 * phone route is chosen by matching the account against the check pattern. One instance exists per
 * plugin attachment, so mRegisterType, once set by a call, persists until the next one.
 */
package com.zennora.smart_wifi.presenter;

import androidx.annotation.NonNull;

import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.regex.Pattern;

public class RegisterPresenter {
    private final String check = "^(?![a-z0-9A-Z]@)([a-z0-9A-Z]+[-|\\.])*[a-z0-9A-Z]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    /**
     * Compiled once per instance and reused by register and reset_password.
     */
    private final Pattern regex = Pattern.compile(check);
    /**
     * Every getVerificationCode call overwrites this with its parsed "type"; it is 1 until the
     * first call.
     */
    private int mRegisterType = 1;

    public void getVerificationCode(@NonNull MethodCall call, @NonNull Result result){
        HashMap<String,String> value = ((HashMap<String,String>)call.arguments);
        final String countryCode = value.get("CountryCode");
        final String account = value.get("account");
        // "type" must be a decimal integer or parsing throws before any code is sent. It is stored
        // before the SDK call, so it changes even when sending then fails.
        mRegisterType = Integer.parseInt(value.get("type"));
        TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(
                account,
                "",
                countryCode,
                mRegisterType,
                new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                result.error(code, error, error);
            }
            @Override
            public void onSuccess() {
                result.success(true);
            }
        });
    }
    /**
     * Uses email registration when the account matches the pattern above and phone registration
     * otherwise. "stCode" is the code sent by getVerificationCode.
     */
    public void register(@NonNull MethodCall call, @NonNull Result result){

        HashMap<String,String> value = ((HashMap<String,String>)call.arguments);

        final String countryCode = value.get("CountryCode");
        final String account = value.get("account");
        final String stCode = value.get("stCode");
        final String password = value.get("password");
        // The account must be non-null here, or the matcher throws before any SDK call.
        final boolean isEmail = regex.matcher(account).matches();
        final IRegisterCallback cb = new IRegisterCallback() {
            @Override
            public void onSuccess(User user) {
                result.success(true);
            }

            @Override
            public void onError(String code, String error) {
                result.error(code,error,error);
            }
        };
        // Both registration calls take the password before the verification code.
        if(isEmail){
            TuyaHomeSdk.getUserInstance().registerAccountWithEmail(
                    countryCode,
                    account,
                    password,
                    stCode,cb);
        }else{
            TuyaHomeSdk.getUserInstance().registerAccountWithPhone(
                    countryCode,
                    account,
                    password,
                    stCode,cb);
        }

    }
    public void reset_password(@NonNull MethodCall call,@NonNull Result result){
        HashMap<String,String> value = ((HashMap<String,String>)call.arguments);
        final String countryCode = value.get("CountryCode");
        final String account = value.get("account");
        final String stCode = value.get("stCode");
        final String password = value.get("password");
        // The same pattern decides the route as in register, so an account registered by email
        // also resets by email.
        final boolean isEmail = regex.matcher(account).matches();
        IResetPasswordCallback resetPasswordCallback = new IResetPasswordCallback() {
            @Override
            public void onSuccess() {
                result.success(true);
            }

            @Override
            public void onError(String code, String error) {
                result.error(code,error,error);
            }
        };
        if (isEmail){
            // Unlike registration, both reset calls take the verification code before the new
            // password.
            TuyaHomeSdk.getUserInstance().resetEmailPassword(countryCode,account,stCode,password,resetPasswordCallback);
        }else{
            TuyaHomeSdk.getUserInstance().resetPhonePassword(countryCode,account,stCode,password,resetPasswordCallback);
        }
    }

}
