// Stand-in for the Tuya Home SDK and its cloud (stubs/): the entry point the presenters call.
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.sdk.api.ITuyaDevice;

/** One sign-in service and one cloud, kept in memory for the life of the process. */
public class TuyaHomeSdk {
  private static final Accounts ACCOUNTS = new Accounts();
  private static final Cloud CLOUD = new Cloud();

  public static Accounts getUserInstance() {
    return ACCOUNTS;
  }

  public static Cloud getHomeManagerInstance() {
    return CLOUD;
  }

  public static Cloud getActivatorInstance() {
    return CLOUD;
  }

  public static Cloud getDataInstance() {
    return CLOUD;
  }

  public static ITuyaHome newHomeInstance(long homeId) {
    return CLOUD.home(homeId);
  }

  public static ITuyaDevice newDeviceInstance(String devId) {
    return CLOUD.device(devId);
  }
}
