// Stand-in for the Tuya Home SDK and its cloud (stubs/): answers a request that returns nothing.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
  void onError(String code, String error);

  void onSuccess();
}
