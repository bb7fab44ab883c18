// Stand-in for the Tuya Home SDK and its cloud (stubs/): answers a request for every home.
package com.tuya.smart.home.sdk.callback;

import com.tuya.smart.home.sdk.bean.HomeBean;
import java.util.List;

public interface ITuyaGetHomeListCallback {
  void onSuccess(List<HomeBean> homeBeans);

  void onError(String errorCode, String error);
}
