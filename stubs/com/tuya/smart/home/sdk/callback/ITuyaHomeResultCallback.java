// Stand-in for the Tuya Home SDK and its cloud (stubs/): answers a request for one home.
package com.tuya.smart.home.sdk.callback;

import com.tuya.smart.home.sdk.bean.HomeBean;

public interface ITuyaHomeResultCallback {
  void onSuccess(HomeBean bean);

  void onError(String errorCode, String errorMsg);
}
