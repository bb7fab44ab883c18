/*
 * Handles home operations: creating a home by name, dismissing a home by id, and listing the
 * user's homes. Each call goes to TuyaHomeSdk, and the Flutter Result is answered from the SDK
 * callback. The home list is sent as Base64-encoded JSON, in the same form as the device lists in
 * DevicePresenter.
 */
package com.zennora.smart_wifi.presenter;

import androidx.annotation.NonNull;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenter {
    public void createHome(@NonNull MethodCall call,@NonNull Result result) {
        // Only "home_name" is read. Longitude and latitude are 0.0, the geo name is empty and no
        // rooms are created.
        String homeName = ((HashMap<String,String>)call.arguments).get("home_name");
        double lon = 0.0;
        double lat = 0.0;
        String geoName = "";
        List<String> rooms = new ArrayList<String>();
        TuyaHomeSdk.getHomeManagerInstance().createHome(homeName, lon, lat, geoName, rooms, new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // The reply is just true; the new home's id is not returned, so Dart has to call
                // get_home_list to learn it.
                result.success(true);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                result.error(errorCode,errorMsg,errorMsg);
            }
        });
    }

    public void removeHome(@NonNull MethodCall call,@NonNull Result result){
        HashMap<String, String> value = ((HashMap<String, String>) call.arguments);
        String id = value.get("homeId");
        // homeId arrives as a string. A missing or non-numeric value throws NumberFormatException
        // before dismissHome is called.
        long homeID = Long.parseLong(id);
        ITuyaHome tuyaHome = TuyaHomeSdk.newHomeInstance(homeID);
        tuyaHome.dismissHome(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                result.error(code,error,error);
            }

            @Override
            public void onSuccess() {
                result.success(true);
            }
        });

    }
    public void getHomeList(@NonNull Result result){
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                JSONArray jsonArray = new JSONArray();
                try {



                    // Each home becomes {"Id", "name"}, where Id is the long home id and so a JSON
                    // number. An empty list is sent as "[]", encoded as "W10=".
                    for(int i = 0; i<homeBeans.size(); i++){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Id",homeBeans.get(i).getHomeId());
                        jsonObject.put("name", homeBeans.get(i).getName());
                        jsonArray.put(jsonObject);
                    }

                }catch (JSONException e) {
                    result.error("JSONException", "The json parser is failed", "JSONException");
                    e.printStackTrace();
                }
                // The encoding matches DevicePresenter: JSON text, then Base64, then read back as
                // a UTF-8 string.
                final byte[] encode = encodeBase64(jsonArray.toString());
                String jsonString = new String(encode, StandardCharsets.UTF_8);
                result.success(jsonString);
            }

            @Override
            public void onError(String errorCode, String error) {
                result.error(errorCode,error,error);
            }
        });
    }

    /**
     * This is the same helper as in DevicePresenter: default-charset bytes encoded to Base64.
     */
    public byte[] encodeBase64(String message) {
        return Base64.encodeBase64(message.getBytes());
    }
}
