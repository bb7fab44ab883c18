/*
 * Bridges a Flutter app to TuyaHomeSdk on Android. When attached to the engine, it opens the
 * "smart_wifi" method channel and the "event_channel" event channel, builds one presenter per
 * area, and keeps the application context. Each incoming method call is routed by its name, using
 * the constants in actions, to the matching presenter method. That method receives the Result and
 * answers it later from its own SDK callback. The event channel is served separately by a
 * DevicePresenter acting as stream handler. Method names not in the switch are answered with
 * notImplemented.
 */
package com.zennora.smart_wifi;

import static com.zennora.smart_wifi.global.actions.*;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennora.smart_wifi.presenter.DevicePresenter;
import com.zennora.smart_wifi.presenter.HomePresenter;
import com.zennora.smart_wifi.presenter.LoginPresenter;
import com.zennora.smart_wifi.presenter.RegisterPresenter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class SmartWifiPlugin implements FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  private EventChannel eventChannel;

  /**
   * Presenters are created once per engine attachment and reused for every call, so any state a
   * presenter keeps lasts across calls, such as the register type in RegisterPresenter.
   */
  private LoginPresenter mLoginPresenter;
  private RegisterPresenter mRegisterPresenter;
  private HomePresenter mHomePresenter;
  private DevicePresenter mDevicePresenter;
  /**
   * The application context, not an Activity. Only device pairing uses it, passing it to the
   * activator builder.
   */
  public Context mContext;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // These channel names equal CHANNEL_NAME and EVENTCHANNEL_NAME in actions, and the Dart side
    // must open channels with the same strings.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "smart_wifi");
    eventChannel= new EventChannel(flutterPluginBinding.getBinaryMessenger(), "event_channel");
    mLoginPresenter = new LoginPresenter();
    mRegisterPresenter = new RegisterPresenter();
    mHomePresenter = new HomePresenter();
    mDevicePresenter = new DevicePresenter();
    mContext = flutterPluginBinding.getApplicationContext();
    // The handler is set only after every presenter and the context are assigned, so the first
    // dispatched call finds them all non-null.
    channel.setMethodCallHandler(this);
    // The stream handler is a second DevicePresenter, not mDevicePresenter. DevicePresenter keeps
    // only the listened device, which the stream sets, so both behave the same.
    eventChannel.setStreamHandler(new DevicePresenter());
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    // A switch on a String compares with equals. Case labels must be compile-time constants, which
    // the static final Strings in actions are.
    switch (call.method){
      case LOGIN:
        mLoginPresenter.login(call,result);
        break;
      case LOGOUT:
        mLoginPresenter.logout(result);
        break;
      case CHECK_LOGIN_STATUS:
        mLoginPresenter.login_status(result);
        break;
      case GET_VERIFICATION_CODE:
        mRegisterPresenter.getVerificationCode(call,result);
        break;
      case REGISTER:
        mRegisterPresenter.register(call,result);
        break;
      case RESET_PASSWORD:
        mRegisterPresenter.reset_password(call,result);
        break;
      case GET_HOME_LIST:
        mHomePresenter.getHomeList(result);
        break;
      case CREATE_HOME:
        mHomePresenter.createHome(call,result);
        break;
      case REMOVE_HOME:
        mHomePresenter.removeHome(call,result);
        break;
      case GET_DEVICE_LIST:
        mDevicePresenter.getDeviceList(call,result);
        break;
      // ADD_DEVICE goes to the token-based pairing, the only route that needs the context. It
      // expects a "token" argument, such as the value GET_PAIRING_TOKEN returns.
      case ADD_DEVICE:
        mDevicePresenter.add_device_with_pairing_token(call,result,mContext);
        break;
      case GET_PAIRING_TOKEN:
        mDevicePresenter.get_pairing_token(call, result);
        break;
      case GET_DEVICE_PROPERTY:
        mDevicePresenter.getDeviceProperty(call,result);
        break;
      case HANDLE_SWITCH:
        mDevicePresenter.handle_switch(call,result);
        break;
      case HANDLE_DURATION:
        mDevicePresenter.handle_duration(call,result);
        break;
      case REMOVE_DEVICE:
        mDevicePresenter.remove_device(call,result);
        break;
      case HANDLE_NOISE:
        mDevicePresenter.handle_noise(call,result);
        break;
      // HANDLE_VOICE is routed to handle_sound, which publishes the state as a string instead of a
      // boolean or number.
      case HANDLE_VOICE:
        mDevicePresenter.handle_sound(call,result);
        break;
      default:
        result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Clearing the handler stops dispatch to this instance. A later onAttachedToEngine builds
    // fresh presenters and channels.
    channel.setMethodCallHandler(null);
  }
}
