// Stand-in for the Tuya Home SDK and its cloud (stubs/): hears what happens to one device.
package com.tuya.smart.sdk.api;

import java.util.Map;

public interface IDeviceListener {
  /** The DP values that changed, keyed by DP code. */
  void onDpUpdate(String devId, Map<String, Object> dpCodeMap);

  void onRemoved(String devId);

  void onStatusChanged(String devId, boolean online);

  void onNetworkStatusChanged(String devId, boolean status);

  void onDevInfoUpdate(String devId);
}
