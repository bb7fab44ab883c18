/*
 * Serves device operations: listing a home's devices, pairing new ones, reading a device's data
 * points with their schema, writing data points, and removing devices. Each method reads string
 * arguments from the call's map, calls TuyaHomeSdk, and answers the Flutter Result from the SDK
 * callback, so the Dart future completes only when the SDK replies. Device records and lists are
 * sent as JSON text that is then Base64-encoded, so Dart must decode the Base64 before parsing the
 * JSON. As an EventChannel stream handler, it registers a listener on one device and pushes that
 * device's alarm_switch changes until cancelled.
 */
package com.zennora.smart_wifi.presenter;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IDeviceListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicePresenter implements EventChannel.StreamHandler {
    /** The device that the event stream listens to, released when the stream is cancelled. */
    private ITuyaDevice mListenedDevice;

    public void getDeviceList(@NonNull MethodCall call, @NonNull Result result){

        // homeId arrives as a string and is parsed to a long. A missing or non-numeric value
        // throws NumberFormatException before any SDK call is made.
        final long homeID = Long.parseLong(((HashMap<String, String>)call.arguments).get("homeId"));
        // getHomeDetail fetches the home together with its device list. The reply is sent from one
        // of the two callbacks below.
        TuyaHomeSdk.newHomeInstance(homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                List<DeviceBean> deviceBeans = bean.getDeviceList();
                JSONArray jsonArray = new JSONArray();
                // Each device becomes an object with the keys "Id", "name", "online" and "Icon". A
                // home with no devices yields "[]", which is sent as "W10=".
                for(DeviceBean device : deviceBeans){

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Id",device.getDevId());
                        jsonObject.put("name",device.getName());
                        jsonObject.put("online",device.getIsOnline());
                        jsonObject.put("Icon",device.getIconUrl());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        result.error("JSONException", "The json parser is failed", "JSONException");
                        e.printStackTrace();
                    }
                }
                // Base64 output holds only ASCII letters, digits, "+", "/" and "=", so reading
                // those bytes as UTF-8 gives exactly the encoded text.
                final byte[] encode = encodeBase64(jsonArray.toString());
                String jsonString = new String(encode, StandardCharsets.UTF_8);
                result.success(jsonString);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                result.error(errorCode,errorMsg,errorMsg);
            }
        });
    }

    public void remove_device(@NonNull MethodCall call, @NonNull Result result){
        String deviceId = ((HashMap<String,String>)call.arguments).get("devId");
        // The device is addressed only by its id string. The reply is true on success, or the
        // SDK's code and message on error.
        final ITuyaDevice mTuyaDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
        mTuyaDevice.removeDevice(new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                result.error(errorCode,errorMsg,errorMsg);
            }

            @Override
            public void onSuccess() {
                result.success(true);
            }
        });
    }

    public void get_pairing_token(@NonNull MethodCall call,@NonNull Result result){
        HashMap<String,String> argumentValues = ((HashMap<String,String>)call.arguments);
        long homeId = Long.parseLong(argumentValues.get("homeId"));
        // Returns the pairing token for the given home as a plain string, without Base64. Dart can
        // pass it back as the "token" argument of add_device_with_pairing_token.
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                result.success(token);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                result.error(errorCode,errorMsg,errorMsg);
            }
        });

    }

    /**
     * Pairs a device in AP mode (TY_AP) using a token obtained beforehand, plus the Wi-Fi "ssid"
     * and "password" arguments. It replies once, with the new device record or with the SDK error.
     */
    public void add_device_with_pairing_token(@NonNull MethodCall call, @NonNull Result result, Context context){

        HashMap<String,String> argumentValues = ((HashMap<String,String>)call.arguments);
        String stToken = argumentValues.get("token");
        String stSSID = argumentValues.get("ssid");
        String stPassword = argumentValues.get("password");
        // The listener is built before the activator exists, so it reaches the activator through
        // this final one-element array. The slot is filled before start(), so any callback finds
        // it set.
        final ITuyaActivator[] mTuyaActivator = new ITuyaActivator[1];
        final ActivatorBuilder activatorBuilder = new ActivatorBuilder()
                .setSsid(stSSID)
                .setPassword(stPassword)
                .setActivatorModel(ActivatorModelEnum.TY_AP)
                .setTimeOut(100)
                .setContext(context)
                .setToken(stToken)
                .setListener(new ITuyaSmartActivatorListener() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // Both outcomes stop and destroy the activator before replying, so it is
                        // released whether pairing fails or succeeds.
                        mTuyaActivator[0].stop();
                        mTuyaActivator[0].onDestroy();
                        result.error(errorCode,errorMsg,errorMsg);
                    }

                    @Override
                    public void onActiveSuccess(DeviceBean deviceBean) {
                        mTuyaActivator[0].stop();
                        mTuyaActivator[0].onDestroy();
                        try {
                            // The paired device is sent with the same four keys as getDeviceList,
                            // but as a single Base64-encoded JSON object rather than an array.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Id",deviceBean.getDevId());
                            jsonObject.put("name",deviceBean.getName());
                            jsonObject.put("online",deviceBean.getIsOnline());
                            jsonObject.put("Icon",deviceBean.getIconUrl());
                            final byte[] encode = encodeBase64(jsonObject.toString());
                            String jsonString = new String(encode, StandardCharsets.UTF_8);
                            result.success(jsonString);
                        }catch (JSONException e) {
                            result.error("JSONException", "The json parser is failed", "JSONException");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStep(String step, Object data) {

                    }
                });
        mTuyaActivator[0] = TuyaHomeSdk.getActivatorInstance().newActivator(activatorBuilder);
        mTuyaActivator[0].start();
    }

    /**
     * Fetches the token itself from "homeId" and then pairs in EZ mode (TY_EZ). Pairing is nested
     * in the token callback, so it starts only after a token arrives. If fetching the token fails,
     * the SDK error is returned and no pairing is attempted.
     */
    public void add_device(@NonNull MethodCall call, @NonNull Result result,Context mContext){
        HashMap<String,String> argumentValues = ((HashMap<String,String>)call.arguments);
        long homeId = Long.parseLong(argumentValues.get("homeId"));
        String stSSID = argumentValues.get("ssid");
        String stPassword = argumentValues.get("password");
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                final ITuyaActivator[] mTuyaActivator = new ITuyaActivator[1];
                final ActivatorBuilder activatorBuilder = new ActivatorBuilder()
                        .setSsid(stSSID)
                        .setPassword(stPassword)
                        .setActivatorModel(ActivatorModelEnum.TY_EZ)
                        .setTimeOut(100)
                        .setContext(mContext)
                        .setToken(token)
                        .setListener(new ITuyaSmartActivatorListener() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                mTuyaActivator[0].stop();
                                mTuyaActivator[0].onDestroy();
                                result.error(errorCode,errorMsg,errorMsg);
                            }

                            @Override
                            public void onActiveSuccess(DeviceBean deviceBean) {
                                mTuyaActivator[0].stop();
                                mTuyaActivator[0].onDestroy();
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("Id",deviceBean.getDevId());
                                    jsonObject.put("name",deviceBean.getName());
                                    jsonObject.put("online",deviceBean.getIsOnline());
                                    jsonObject.put("Icon",deviceBean.getIconUrl());
                                    final byte[] encode = encodeBase64(jsonObject.toString());
                                    String jsonString = new String(encode, StandardCharsets.UTF_8);
                                    result.success(jsonString);
                                }catch (JSONException e) {
                                    result.error("JSONException", "The json parser is failed", "JSONException");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onStep(String step, Object data) {

                            }
                        });
                // This route builds the activator with newMultiActivator, while the token-based
                // route uses newActivator. The stop, destroy and reply handling is the same.
                mTuyaActivator[0] = TuyaHomeSdk.getActivatorInstance().newMultiActivator(activatorBuilder);

                mTuyaActivator[0].start();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                result.error(errorCode,errorMsg,errorMsg);
            }
        });
    }

    /**
     * Replies synchronously, because getDeviceBean and getSchema return at once with no callback.
     */
    public void getDeviceProperty(@NonNull MethodCall call, @NonNull Result result) {
        String devId = ((HashMap<String,String>)call.arguments).get("devId");
        DeviceBean dev = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        Map<String, SchemaBean> schemas = TuyaHomeSdk.getDataInstance().getSchema(devId);
        Collection<SchemaBean> entries = schemas.values();
        JSONArray jsonArray = new JSONArray();
        // Adds one entry per schema: its id, name, property and type, plus "cur_state", the
        // device's current value for that dp id taken from getDps(). When the device has no value
        // for a dp, put receives null, and org.json then leaves the key out.
        for (SchemaBean schemaBean: entries){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Id", schemaBean.getId());
                jsonObject.put("name", schemaBean.getName());
                jsonObject.put("property", schemaBean.getProperty());
                jsonObject.put("type", schemaBean.getSchemaType());
                jsonObject.put("cur_state", dev.getDps().get(schemaBean.getId()));
                jsonArray.put(jsonObject);
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
        final byte[] encode = encodeBase64(jsonArray.toString());
        String jsonString = new String(encode, StandardCharsets.UTF_8);
        result.success(jsonString);
    }

    /**
     * Writes one boolean data point. "key" is the dp id, and "state" goes through
     * Boolean.parseBoolean, so only "true" in any letter case gives true; anything else, including
     * null, gives false. For example, key "1" with state "TRUE" publishes {"1":true}.
     */
    public void handle_switch(@NonNull MethodCall call, @NonNull Result result){
        HashMap<String,String> argumentValues = ((HashMap<String,String>)call.arguments);
        String devId = argumentValues.get("devId");
        Boolean turn_on_off = Boolean.parseBoolean(argumentValues.get("state"));
        String command = argumentValues.get("key");
        final ITuyaDevice mTuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
        HashMap<String, Boolean>data = new HashMap<>();
        data.put(command, turn_on_off);
        // publishDps takes a JSON string, which fastjson builds from the one-entry map. The reply
        // is true on success and the SDK error otherwise.
        mTuyaDevice.publishDps(com.alibaba.fastjson.JSONObject.toJSONString(data), new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                result.error(errorCode,errorMessage,errorMessage);
            }

            @Override
            public void onSuccess() {
                result.success(true);
            }
        });
    }

    public void handle_duration(@NonNull MethodCall call, @NonNull Result result){
        HashMap<String,String> argumentValues = ((HashMap<String,String>)call.arguments);
        String devId = argumentValues.get("devId");
        // "state" must be a decimal integer: "30" publishes {key:30}. A non-numeric or missing
        // value throws before anything is published.
        int time_duration = Integer.parseInt(argumentValues.get("state"));
        String command = argumentValues.get("key");
        final ITuyaDevice mTuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
        HashMap<String, Integer>data = new HashMap<>();
        data.put(command, time_duration);
        mTuyaDevice.publishDps(com.alibaba.fastjson.JSONObject.toJSONString(data), new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                result.error(errorCode,errorMessage,errorMessage);
            }

            @Override
            public void onSuccess() {
                result.success(true);
            }
        });
    }

    /**
     * Performs the same boolean write as handle_switch. The two differ only in the method name
     * that routes a call here.
     */
    public void handle_noise(@NonNull MethodCall call, @NonNull Result result){
        HashMap<String,String> argumentValues = ((HashMap<String,String>)call.arguments);
        String devId = argumentValues.get("devId");
        Boolean turn_on_off = Boolean.parseBoolean(argumentValues.get("state"));
        String command = argumentValues.get("key");
        final ITuyaDevice mTuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
        HashMap<String, Boolean>data = new HashMap<>();
        data.put(command, turn_on_off);
        mTuyaDevice.publishDps(com.alibaba.fastjson.JSONObject.toJSONString(data), new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                result.error(errorCode,errorMessage,errorMessage);
            }

            @Override
            public void onSuccess() {
                result.success(true);
            }
        });
    }


    /**
     * Sends "state" unchanged as a string, so key "5" with state "3" publishes {"5":"3"}.
     */
    public void handle_sound(@NonNull MethodCall call, @NonNull Result result){
        HashMap<String,String> argumentValues = ((HashMap<String,String>)call.arguments);
        String devId = argumentValues.get("devId");
        String state = argumentValues.get("state");
        String command = argumentValues.get("key");
        final ITuyaDevice mTuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
        HashMap<String, String>data = new HashMap<>();
        data.put(command, state);
        mTuyaDevice.publishDps(com.alibaba.fastjson.JSONObject.toJSONString(data), new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                result.error(errorCode,errorMessage,errorMessage);
            }

            @Override
            public void onSuccess() {
                result.success(true);
            }
        });
    }

    /**
     * getBytes() uses the platform default charset. For example, "ab" encodes to the bytes of
     * "YWI=".
     */
    public byte[] encodeBase64(String message) {
        return Base64.encodeBase64(message.getBytes());
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The argument Dart passes when listening is taken, through toString(), as the device id.
        // It must be non-null.
        String devId = arguments.toString();
        // The instance is kept in the field so that onCancel unregisters and destroys the same
        // device.
        mListenedDevice = TuyaHomeSdk.newDeviceInstance(devId);
        mListenedDevice.registerDeviceListener(new IDeviceListener() {
            @Override
            public void onDpUpdate(String devId, Map<String, Object> dpStr) {
                // Logs every data point update in full before filtering.
                Log.d("TAG==================>",String.valueOf(dpStr));
                // Only alarm_switch is forwarded, cast to Boolean. Updates without that key send
                // nothing to the stream.
                if(dpStr.containsKey("alarm_switch")){
                    Boolean state = (Boolean) dpStr.get("alarm_switch");
                    events.success(state);
                }
            }
            // The remaining listener callbacks are empty, so removal, online and network changes,
            // and info updates never reach Dart.
            @Override
            public void onRemoved(String devId) {
            }
            @Override
            public void onStatusChanged(String devId, boolean online) {
            }
            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
            }
            @Override
            public void onDevInfoUpdate(String devId) {
            }
        });
    }

    @Override
    public void onCancel(Object arguments) {
        // Requires onListen to have run first, since it uses the device stored there.
        mListenedDevice.unRegisterDevListener();
        mListenedDevice.onDestroy();
    }
}
