// Stand-in for the Tuya Home SDK and its cloud (stubs/): a paired device.
package com.tuya.smart.sdk.bean;

import java.util.HashMap;
import java.util.Map;

public class DeviceBean {
  private final String devId;
  private final String name;
  private final String iconUrl;
  private final Map<String, Object> dps = new HashMap<>();

  public DeviceBean(String devId, String name, String iconUrl) {
    this.devId = devId;
    this.name = name;
    this.iconUrl = iconUrl;
  }

  public String getDevId() {
    return devId;
  }

  public String getName() {
    return name;
  }

  /** The stand-in's devices never go offline. */
  public Boolean getIsOnline() {
    // Fixed true here; the Tuya SDK bean reports the device's real online state.
    return true;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  /** The device's DP values, keyed by DP id. */
  public Map<String, Object> getDps() {
    return dps;
  }
}
