/*
 * Manages the account session: it reports whether a user is logged in, logs in with a password by
 * email or phone, and logs out. Every reply to Dart is a boolean, except a failed login, which
 * returns the SDK error.
 */
package com.zennora.smart_wifi.presenter;

import androidx.annotation.NonNull;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;

public class LoginPresenter {


    public void login_status(@NonNull Result result){
        // Answers synchronously from the SDK's current session state, with no network callback.
        if(TuyaHomeSdk.getUserInstance().isLogin()){
            result.success(true);
        }else{
            result.success(false);
        }
    }
    public void login(@NonNull MethodCall call, @NonNull Result result){
        HashMap<String, String> value = ((HashMap<String, String>) call.arguments);
        final String countryCode = value.get("countryCode");
        final String password = value.get("password");
        final String account = value.get("account");
        ILoginCallback iLoginCallback = new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                result.success(true);
            }
            @Override
            public void onError(String code, String error) {
                // The details field joins code and message with no separator, so code "E1" with
                // message "bad" gives "code: E1error: bad".
                result.error(code,error,"code: "+code+"error: "+error);
            }
        };
        // ValidatorUtil.isEmail picks the email or phone route here, whereas RegisterPresenter
        // decides with its own regular expression.
        if(ValidatorUtil.isEmail(account)){
            TuyaHomeSdk.getUserInstance().loginWithEmail(countryCode,account,password,iLoginCallback);
        }
        else{
            TuyaHomeSdk.getUserInstance().loginWithPhonePassword(
                    countryCode,
                    account,
                    password,iLoginCallback);
        }
    }

    public void logout(@NonNull Result result){
        TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
                result.success(true);
            }

            @Override
            public void onError(String code, String error) {
                // A failed logout is reported as success(false), not as an error, so Dart receives
                // no error code.
                result.success(false);
            }
        });
    }
}
