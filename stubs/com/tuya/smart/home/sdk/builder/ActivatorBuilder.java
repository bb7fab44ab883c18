// Stand-in for the Tuya Home SDK and its cloud (stubs/): what a pairing run is given.
package com.tuya.smart.home.sdk.builder;

import android.content.Context;

import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

/**
 * The stand-in's device joins whatever network and mode it is given: only the token and the time
 * a run may take count.
 */
public class ActivatorBuilder {
  private long timeOut;
  private String token;
  private ITuyaSmartActivatorListener listener;

  /**
   * setSsid, setPassword, setActivatorModel and setContext drop their argument here; the Tuya SDK
   * builder keeps each for pairing.
   */
  public ActivatorBuilder setSsid(String ssid) {
    return this;
  }

  public ActivatorBuilder setPassword(String password) {
    return this;
  }

  public ActivatorBuilder setActivatorModel(ActivatorModelEnum activatorModel) {
    return this;
  }

  public ActivatorBuilder setTimeOut(long timeOut) {
    this.timeOut = timeOut;
    return this;
  }

  public ActivatorBuilder setContext(Context context) {
    return this;
  }

  public ActivatorBuilder setToken(String token) {
    this.token = token;
    return this;
  }

  public ActivatorBuilder setListener(ITuyaSmartActivatorListener listener) {
    this.listener = listener;
    return this;
  }

  /** Seconds. */
  public long getTimeOut() {
    return timeOut;
  }

  public String getToken() {
    return token;
  }

  public ITuyaSmartActivatorListener getListener() {
    return listener;
  }
}
