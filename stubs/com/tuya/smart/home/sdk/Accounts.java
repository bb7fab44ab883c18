// Stand-in for the Tuya Home SDK and its cloud (stubs/): the sign-in service, with accounts held
// in memory.
package com.tuya.smart.home.sdk;

import android.util.Log;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.api.IResultCallback;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Email accounts are known by their email, phone accounts by country code and number. A
 * verification code is "sent" as a log line, and only the last one sent to an account counts.
 */
public class Accounts {
  private final Map<String, String> passwords = new HashMap<>();
  private final Map<String, String> codes = new HashMap<>();
  private final SecureRandom random = new SecureRandom();
  private String signedIn;

  public void sendVerifyCodeWithUserName(
      String account, String region, String countryCode, int type, IResultCallback callback) {
    if (account == null || account.isEmpty()) {
      callback.onError("ACCOUNT_EMPTY", "no account to send a code to");
      return;
    }
    String code = String.format("%06d", random.nextInt(1_000_000));
    codes.put(account, code);
    // The code is only written to the log, under tag TuyaSdk and ending in its six digits; the SDK
    // has it sent to the email or phone instead, and the tests read it back from here.
    Log.i("TuyaSdk", "verification code for " + account + ": " + code);
    callback.onSuccess();
  }

  public void registerAccountWithEmail(
      String countryCode, String email, String password, String code, IRegisterCallback callback) {
    register(email, email, password, code, callback);
  }

  public void registerAccountWithPhone(
      String countryCode, String phone, String password, String code, IRegisterCallback callback) {
    register(phoneKey(countryCode, phone), phone, password, code, callback);
  }

  public void loginWithEmail(
      String countryCode, String email, String password, ILoginCallback callback) {
    login(email, password, callback);
  }

  public void loginWithPhonePassword(
      String countryCode, String phone, String password, ILoginCallback callback) {
    login(phoneKey(countryCode, phone), password, callback);
  }

  public boolean isLogin() {
    return signedIn != null;
  }

  public void logout(ILogoutCallback callback) {
    if (signedIn == null) {
      callback.onError("NOT_LOGGED_IN", "nobody is signed in");
      return;
    }
    signedIn = null;
    callback.onSuccess();
  }

  public void resetEmailPassword(String countryCode, String email, String code,
      String newPassword, IResetPasswordCallback callback) {
    reset(email, email, code, newPassword, callback);
  }

  public void resetPhonePassword(String countryCode, String phone, String code,
      String newPassword, IResetPasswordCallback callback) {
    reset(phoneKey(countryCode, phone), phone, code, newPassword, callback);
  }

  private static String phoneKey(String countryCode, String phone) {
    return "+" + countryCode + " " + phone;
  }

  /** Uses up the code when it is the last one sent to the account. */
  private boolean takeCode(String account, String code) {
    return code != null && codes.remove(account, code);
  }

  private void register(
      String key, String account, String password, String code, IRegisterCallback callback) {
    if (passwords.containsKey(key)) {
      callback.onError("USER_EXISTS", "the account exists already");
    } else if (!takeCode(account, code)) {
      callback.onError("CODE_WRONG", "the verification code is wrong");
    } else {
      passwords.put(key, password);
      callback.onSuccess(new User());
    }
  }

  private void login(String key, String password, ILoginCallback callback) {
    if (password == null || !password.equals(passwords.get(key))) {
      callback.onError("USER_PASSWD_WRONG", "the account or the password is wrong");
      return;
    }
    signedIn = key;
    callback.onSuccess(new User());
  }

  private void reset(String key, String account, String code, String newPassword,
      IResetPasswordCallback callback) {
    if (!passwords.containsKey(key)) {
      callback.onError("USER_NOT_EXISTS", "no such account");
    } else if (!takeCode(account, code)) {
      callback.onError("CODE_WRONG", "the verification code is wrong");
    } else {
      passwords.put(key, newPassword);
      callback.onSuccess();
    }
  }
}
