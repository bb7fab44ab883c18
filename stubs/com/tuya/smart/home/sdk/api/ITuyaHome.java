// Stand-in for the Tuya Home SDK and its cloud (stubs/): one home in the cloud.
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

public interface ITuyaHome {
  void getHomeDetail(ITuyaHomeResultCallback callback);

  void dismissHome(IResultCallback callback);
}
