// Stand-in for the Tuya Home SDK and its cloud (stubs/): the cloud with its homes, pairing tokens
// and devices, held in memory; start() of an activator stands in for a device joining.
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IDeviceListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Cloud {
  /** The schema of every paired device: DP id, DP code, name, schema type, property. */
  private static final String[][] DPS = {
    {"1", "alarm_switch", "Alarm", "bool", "{\"type\":\"bool\"}"},
    {"2", "alarm_time", "Alarm duration", "value", "{\"type\":\"value\",\"min\":1,\"max\":60,\"unit\":\"s\"}"},
    {"3", "noise_switch", "Noise alarm", "bool", "{\"type\":\"bool\"}"},
    {"4", "alarm_volume", "Alarm volume", "enum", "{\"type\":\"enum\",\"range\":[\"low\",\"middle\",\"high\"]}"},
  };

  private final Map<Long, HomeBean> homes = new LinkedHashMap<>();
  private final Map<String, DeviceBean> devices = new HashMap<>();
  private final Map<String, Long> tokens = new HashMap<>();
  private final Map<String, List<IDeviceListener>> listeners = new HashMap<>();
  private final SecureRandom random = new SecureRandom();
  private long lastHomeId;
  private int lastDeviceNumber;

  public void createHome(String name, double lon, double lat, String geoName, List<String> rooms,
      ITuyaHomeResultCallback callback) {
    if (name == null || name.isEmpty()) {
      callback.onError("HOME_NAME_EMPTY", "a home needs a name");
      return;
    }
    HomeBean home = new HomeBean(++lastHomeId, name);
    homes.put(home.getHomeId(), home);
    callback.onSuccess(home);
  }

  public void queryHomeList(ITuyaGetHomeListCallback callback) {
    callback.onSuccess(new ArrayList<>(homes.values()));
  }

  public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
    if (!homes.containsKey(homeId)) {
      callback.onFailure("HOME_NOT_FOUND", "no home " + homeId);
      return;
    }
    String token = String.format("%016x", random.nextLong());
    tokens.put(token, homeId);
    callback.onSuccess(token);
  }

  /** AP mode. */
  public ITuyaActivator newActivator(ActivatorBuilder builder) {
    return run(builder);
  }

  /** EZ mode. */
  public ITuyaActivator newMultiActivator(ActivatorBuilder builder) {
    return run(builder);
  }

  /**
   * A pairing run: start() lets a device join, and the run then goes on looking until it is
   * stopped; if its time runs out first, it reports TIMEOUT.
   */
  private ITuyaActivator run(ActivatorBuilder builder) {
    Handler clock = new Handler(Looper.getMainLooper());
    return new ITuyaActivator() {
      @Override
      public void start() {
        // start() makes the device join at once, inside the call, and only the timeout waits on
        // the main looper; with the SDK a device joins later, once it has found the network.
        clock.postDelayed(() -> builder.getListener().onError("TIMEOUT", "pairing timed out"),
            builder.getTimeOut() * 1000);
        join(builder);
      }

      @Override
      public void stop() {
        clock.removeCallbacksAndMessages(null);
      }

      @Override
      public void onDestroy() {
        stop();
      }
    };
  }

  public DeviceBean getDeviceBean(String devId) {
    return devices.get(devId);
  }

  /** A map of DP id to SchemaBean, or null for an unknown device. */
  public Map<String, SchemaBean> getSchema(String devId) {
    if (!devices.containsKey(devId)) {
      return null;
    }
    Map<String, SchemaBean> schema = new LinkedHashMap<>();
    for (String[] dp : DPS) {
      schema.put(dp[0], new SchemaBean(dp[0], dp[2], dp[4], dp[3]));
    }
    return schema;
  }

  /** A new device joins the home that the token was issued for. */
  private void join(ActivatorBuilder builder) {
    Long homeId = tokens.get(builder.getToken());
    HomeBean home = homeId == null ? null : homes.get(homeId);
    if (home == null) {
      builder.getListener().onError("TOKEN_INVALID", "no home issued this pairing token");
      return;
    }
    int number = ++lastDeviceNumber;
    DeviceBean device = new DeviceBean("dev" + number, "Smart alarm " + number,
        "https://icons.invalid/smart-alarm.png");
    devices.put(device.getDevId(), device);
    home.getDeviceList().add(device);
    builder.getListener().onActiveSuccess(device);
  }

  ITuyaHome home(long homeId) {
    return new ITuyaHome() {
      @Override
      public void getHomeDetail(ITuyaHomeResultCallback callback) {
        HomeBean home = homes.get(homeId);
        if (home == null) {
          callback.onError("HOME_NOT_FOUND", "no home " + homeId);
        } else {
          callback.onSuccess(home);
        }
      }

      @Override
      public void dismissHome(IResultCallback callback) {
        HomeBean home = homes.remove(homeId);
        if (home == null) {
          callback.onError("HOME_NOT_FOUND", "no home " + homeId);
          return;
        }
        for (DeviceBean device : home.getDeviceList()) {
          devices.remove(device.getDevId());
        }
        callback.onSuccess();
      }
    };
  }

  ITuyaDevice device(String devId) {
    return new ITuyaDevice() {
      private IDeviceListener registered;

      @Override
      public void removeDevice(IResultCallback callback) {
        DeviceBean device = devices.remove(devId);
        if (device == null) {
          callback.onError("DEVICE_NOT_FOUND", "no device " + devId);
          return;
        }
        for (HomeBean home : homes.values()) {
          home.getDeviceList().remove(device);
        }
        for (IDeviceListener listener : listeners.getOrDefault(devId, new ArrayList<>())) {
          listener.onRemoved(devId);
        }
        callback.onSuccess();
      }

      /** Stores each DP of the JSON object, then tells the listeners the values by DP code. */
      @Override
      public void publishDps(String dps, IResultCallback callback) {
        DeviceBean device = devices.get(devId);
        if (device == null) {
          callback.onError("DEVICE_NOT_FOUND", "no device " + devId);
          return;
        }
        Map<String, Object> byId = new HashMap<>();
        Map<String, Object> byCode = new HashMap<>();
        try {
          JSONObject values = new JSONObject(dps);
          for (Iterator<String> ids = values.keys(); ids.hasNext(); ) {
            String id = ids.next();
            String code = codeOf(id);
            if (code == null) {
              callback.onError("DP_NOT_FOUND", "no DP " + id + " on device " + devId);
              return;
            }
            byId.put(id, values.get(id));
            byCode.put(code, values.get(id));
          }
        } catch (JSONException e) {
          callback.onError("DPS_INVALID", e.getMessage());
          return;
        }
        // Values are stored and every listener is told before onSuccess, all within this call; the
        // SDK only sends the command, and DP updates come later as the device reports them.
        device.getDps().putAll(byId);
        for (IDeviceListener listener : listeners.getOrDefault(devId, new ArrayList<>())) {
          listener.onDpUpdate(devId, byCode);
        }
        callback.onSuccess();
      }

      @Override
      public void registerDeviceListener(IDeviceListener listener) {
        registered = listener;
        listeners.computeIfAbsent(devId, id -> new ArrayList<>()).add(listener);
      }

      @Override
      public void unRegisterDevListener() {
        listeners.getOrDefault(devId, new ArrayList<>()).remove(registered);
      }

      @Override
      public void onDestroy() {
        unRegisterDevListener();
      }
    };
  }

  private static String codeOf(String dpId) {
    for (String[] dp : DPS) {
      if (dp[0].equals(dpId)) {
        return dp[1];
      }
    }
    return null;
  }
}
