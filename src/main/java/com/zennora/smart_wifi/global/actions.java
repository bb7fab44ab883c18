/*
 * Holds the string names shared with the Dart side: the two channel names, and one method name per
 * operation that SmartWifiPlugin.onMethodCall switches on.
 */
package com.zennora.smart_wifi.global;

public class actions {
   public static final String CHANNEL_NAME = "smart_wifi";
   public static final String EVENTCHANNEL_NAME = "event_channel";
   /**
    * Dart sends these values as method names. A value can differ from its identifier: CREATE_HOME
    * is "new_home" and GET_VERIFICATION_CODE is "getCode". Renaming either side makes the call
    * fall through to notImplemented.
    */
   public static final String LOGIN = "login";
   public static final String CHECK_LOGIN_STATUS = "login_status";
   public static final String LOGOUT = "logout";
   public static final String GET_VERIFICATION_CODE = "getCode";
   public static final String REGISTER = "register";
   public static final String RESET_PASSWORD = "reset_password";
   public static final String GET_HOME_LIST = "get_home_list";
   public static final String CREATE_HOME = "new_home";
   public static final String REMOVE_HOME = "remove_home";
   public static final String GET_DEVICE_LIST = "get_device_list";
   public static final String GET_PAIRING_TOKEN = "get_pairing_token";
   public static final String ADD_DEVICE = "add_device";
   public static final String GET_DEVICE_PROPERTY = "device_property";
   public static final String HANDLE_SWITCH = "handle_switch";
   public static final String HANDLE_DURATION = "handle_duration";
   public static final String REMOVE_DEVICE = "remove_device";
   public static final String HANDLE_NOISE = "handle_noise";
   public static final String HANDLE_VOICE = "handle_voice";
}
