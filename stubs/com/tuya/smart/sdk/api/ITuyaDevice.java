// Stand-in for the Tuya Home SDK and its cloud (stubs/): commands one device.
package com.tuya.smart.sdk.api;

public interface ITuyaDevice {
  void removeDevice(IResultCallback callback);

  void publishDps(String dps, IResultCallback callback);

  void registerDeviceListener(IDeviceListener listener);

  void unRegisterDevListener();

  void onDestroy();
}
