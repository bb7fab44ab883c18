// Stand-in for the Tuya Home SDK and its cloud (stubs/): answers an account request.
package com.tuya.smart.android.user.api;

public interface IResetPasswordCallback {
  void onSuccess();

  void onError(String code, String error);
}
