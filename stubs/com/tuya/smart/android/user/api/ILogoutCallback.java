// Stand-in for the Tuya Home SDK and its cloud (stubs/): answers an account request.
package com.tuya.smart.android.user.api;

public interface ILogoutCallback {
  void onSuccess();

  void onError(String code, String error);
}
