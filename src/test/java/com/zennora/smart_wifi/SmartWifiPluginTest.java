/*
 * Checks each job end to end through an ExampleHost by comparing the reply strings it prints,
 * "success <value>" or "error <code>, <message>, <details>". The private helpers at the end chain
 * the usual steps. An account's code is requested with getCode and read back from the last TuyaSdk
 * log line. A home is made and then found as the last one listed, and a device is paired with a
 * token from get_pairing_token. Lists and devices come back as Base64 text after "success ", which
 * decoded() turns into JSON.
 */
package com.zennora.smart_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zennora.smart_wifi.presenter.DevicePresenter;

import io.flutter.plugin.common.MethodCall;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each job of the plugin through the example host, then the rules the jobs rest on. The SDK
 * stand-in keeps its state for the whole run, so every test makes its own accounts and homes.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartWifiPluginTest {
  /**
   * The text appears twice because the error message reaches the reply as both the message and the
   * details.
   */
  private static final String WRONG_CODE =
      "error CODE_WRONG, the verification code is wrong, the verification code is wrong";
  private final ExampleHost host = new ExampleHost();

  @Test
  public void attachRoutesCallsAndDetachRemovesTheHandler() {
    assertTrue(host.call("get_home_list", null).startsWith("success "));
    assertEquals("notImplemented", host.call("no_such_method", null));
    host.plugin.onDetachedFromEngine(host.binding);
    assertNull(host.messenger.getMessageHandler("smart_wifi"));
  }

  @Test
  public void signInAndOut() {
    register("86", "ann@mail.example", "pw1");
    assertEquals("success true", login("86", "ann@mail.example", "pw1"));
    assertEquals("success true", host.call("login_status", null));
    assertEquals("success true", host.call("logout", null));
    assertEquals("success false", host.call("login_status", null));
    // A second logout finds nobody signed in, and the plugin answers that with false rather than
    // with an error.
    assertEquals("success false", host.call("logout", null));
  }

  @Test
  public void registerAnAccountOnlyWithTheCodeSent() {
    assertEquals("success true", sendCode("86", "bob@mail.example"));
    assertEquals(WRONG_CODE, host.call("register", Map.of("CountryCode", "86",
        "account", "bob@mail.example", "stCode", wrongCode(), "password", "pw1")));
    // The wrong try did not use up the code: Accounts removes a code only when it matches, so the
    // right one still registers.
    assertEquals("success true", host.call("register", Map.of("CountryCode", "86",
        "account", "bob@mail.example", "stCode", lastCode(), "password", "pw1")));
    assertEquals("success true", login("86", "bob@mail.example", "pw1"));
  }

  @Test
  public void resetAPasswordOnlyWithTheCodeSent() {
    register("86", "cat@mail.example", "old");
    sendCode("86", "cat@mail.example");
    assertEquals(WRONG_CODE, host.call("reset_password", Map.of("CountryCode", "86",
        "account", "cat@mail.example", "stCode", wrongCode(), "password", "new")));
    assertEquals("success true", host.call("reset_password", Map.of("CountryCode", "86",
        "account", "cat@mail.example", "stCode", lastCode(), "password", "new")));
    assertTrue(login("86", "cat@mail.example", "old").startsWith("error "));
    assertEquals("success true", login("86", "cat@mail.example", "new"));
  }

  @Test
  public void homes() throws JSONException {
    String id = newHome("Villa");
    assertEquals("Villa", lastHome().getString("name"));
    // The id is a JSON number, while the calls take it as a string, hence the String.valueOf in
    // newHome.
    assertTrue(lastHome().get("Id") instanceof Number);
    assertEquals("success true", host.call("remove_home", Map.of("homeId", id)));
    assertFalse(decoded(host.call("get_home_list", null)).contains("Villa"));
  }

  @Test
  public void pairADeviceInApMode() throws JSONException {
    String homeId = newHome("AP");
    // Cuts the 8 characters of "success " off the reply, leaving the token itself.
    String token = host.call("get_pairing_token", Map.of("homeId", homeId)).substring(8);
    JSONObject device = new JSONObject(decoded(host.call("add_device",
        Map.of("token", token, "ssid", "net", "password", "pw"))));
    assertTrue(device.getBoolean("online"));
    // The device that the pairing answers is the same JSON as the home's first listed device,
    // field for field.
    assertEquals(device.toString(), deviceList(homeId).getJSONObject(0).toString());
  }

  @Test
  public void pairADeviceInEzMode() throws JSONException {
    String homeId = newHome("EZ");
    // The presenter gets a homeId and no token, yet the device lands in that home, which
    // Cloud.join allows only for a token issued for it. The answer goes to host.result.
    new DevicePresenter().add_device(new MethodCall("add_device", new HashMap<>(
        Map.of("homeId", homeId, "ssid", "net", "password", "pw"))), host.result,
        host.plugin.mContext);
    // Taken before the looper runs, so the check after it can tell whether the result was answered
    // a second time.
    String reply = host.reply;
    // Once answered, the run is stopped: its time running out must not answer again.
    ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
    assertEquals(reply, host.reply);
    JSONObject device = new JSONObject(decoded(reply));
    assertEquals(device.toString(), deviceList(homeId).getJSONObject(0).toString());
  }

  @Test
  public void listAHomesDevices() throws JSONException {
    String homeId = newHome("Empty");
    // A home with no devices answers this fixed reply.
    assertEquals("success W10=", host.call("get_device_list", Map.of("homeId", homeId)));
    String devId = pair(homeId);
    assertEquals(devId, deviceList(homeId).getJSONObject(0).getString("Id"));
  }

  @Test
  public void readADevicesProperties() throws JSONException {
    JSONArray dps = properties(pair(newHome("Read")));
    // Four DPs, one for each row of Cloud's schema table and in its order: 1 alarm switch, 2
    // duration, 3 noise switch, 4 volume.
    assertEquals(4, dps.length());
    JSONObject alarm = dps.getJSONObject(0);
    assertEquals("1", alarm.getString("Id"));
    assertEquals("bool", alarm.getString("type"));
    assertTrue(alarm.has("name") && alarm.has("property"));
    // No cur_state yet, since nothing has been published to the new device.
    assertFalse(alarm.has("cur_state"));
  }

  @Test
  public void controlADeviceSetsItsDpsWithTheirTypes() throws JSONException {
    String devId = pair(newHome("Control"));
    // Each handle_ method names its DP by key (1 switch, 2 duration, 3 noise, 4 volume), and the
    // state always goes in as a string.
    assertEquals("success true", control("handle_switch", devId, "1", "true"));
    assertEquals("success true", control("handle_duration", devId, "2", "30"));
    assertEquals("success true", control("handle_noise", devId, "3", "yes"));
    assertEquals("success true", control("handle_voice", devId, "4", "high"));
    JSONArray dps = properties(devId);
    assertEquals(Boolean.TRUE, dps.getJSONObject(0).get("cur_state"));
    // Compared with the int 30, so the published duration must come back as an Integer, not as a
    // Long or the string "30".
    assertEquals(30, dps.getJSONObject(1).get("cur_state"));
    // Any state but "true" is false.
    assertEquals(Boolean.FALSE, dps.getJSONObject(2).get("cur_state"));
    assertEquals("high", dps.getJSONObject(3).get("cur_state"));
  }

  @Test
  public void aDurationThatIsNotANumberThrowsBeforeAnythingIsPublished() throws JSONException {
    String devId = pair(newHome("Duration"));
    // The state "long" is not a number, and the host reports the throw as code "error" with the
    // parse message and null details.
    assertEquals("error error, For input string: \"long\", null",
        control("handle_duration", devId, "2", "long"));
    assertFalse(properties(devId).getJSONObject(1).has("cur_state"));
  }

  @Test
  public void removeADevice() throws JSONException {
    String homeId = newHome("Remove");
    String devId = pair(homeId);
    assertEquals("success true", host.call("remove_device", Map.of("devId", devId)));
    // Removing the device also takes it out of its home's list.
    assertEquals(0, deviceList(homeId).length());
  }

  @Test
  public void alarmEventsCarryOnlyAlarmSwitchChangesAsBooleans() throws JSONException {
    String devId = pair(newHome("Events"));
    host.listen(devId);
    // Noise and volume changes are published while listening, but they must not show up as events.
    control("handle_noise", devId, "3", "true");
    control("handle_voice", devId, "4", "low");
    control("handle_switch", devId, "1", "true");
    control("handle_switch", devId, "1", "false");
    assertEquals(List.of(true, false), host.events);
  }

  @Test
  public void loginPicksEmailOrPhoneAndReportsBothPartsOfAnError() {
    // "7700900123" is not an email, so the phone path is taken, and the account is kept under "+44
    // 7700900123".
    assertEquals("success true", register("44", "7700900123", "pw1"));
    assertEquals("success true", login("44", "7700900123", "pw1"));
    // The details put "code: " and the code directly before "error: " and the message, run
    // together as shown.
    assertEquals("error USER_PASSWD_WRONG, the account or the password is wrong, "
        + "code: USER_PASSWD_WRONGerror: the account or the password is wrong",
        login("44", "7700900123", "bad"));
  }

  @Test
  public void errorsOfTheSdkReachTheResult() {
    // SDK errors keep their code, and the message doubles as the details, in the same way for
    // homes, devices and tokens.
    assertEquals("error HOME_NOT_FOUND, no home 999999, no home 999999",
        host.call("remove_home", Map.of("homeId", "999999")));
    assertEquals("error DEVICE_NOT_FOUND, no device nothing, no device nothing",
        host.call("remove_device", Map.of("devId", "nothing")));
    assertEquals("error TOKEN_INVALID, no home issued this pairing token, "
        + "no home issued this pairing token",
        host.call("add_device", Map.of("token", "made-up", "ssid", "net", "password", "pw")));
  }

  private String sendCode(String countryCode, String account) {
    // Every account helper asks with type "1", both for registering and for resetting.
    return host.call("getCode", Map.of("CountryCode", countryCode, "account", account, "type", "1"));
  }

  /** The code that the last getCode sent, read from the sign-in service's log line. */
  private static String lastCode() {
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TuyaSdk");
    String message = logs.get(logs.size() - 1).msg;
    // The code is always six zero-padded digits, so the last 6 characters are the whole of it.
    return message.substring(message.length() - 6);
  }

  private static String wrongCode() {
    // Differs from the real code in every case, even when the real code is 000000.
    return lastCode().equals("000000") ? "000001" : "000000";
  }

  private String register(String countryCode, String account, String password) {
    assertEquals("success true", sendCode(countryCode, account));
    return host.call("register", Map.of("CountryCode", countryCode, "account", account,
        "stCode", lastCode(), "password", password));
  }

  private String login(String countryCode, String account, String password) {
    return host.call("login",
        Map.of("countryCode", countryCode, "account", account, "password", password));
  }

  private static String decoded(String reply) {
    // Only for success replies: the 8 characters of "success " are dropped before Base64 decoding.
    return new String(Base64.getDecoder().decode(reply.substring("success ".length())));
  }

  private JSONObject lastHome() throws JSONException {
    JSONArray homes = new JSONArray(decoded(host.call("get_home_list", null)));
    // The newest home is last, because the home list follows creation order and ids only rise.
    return homes.getJSONObject(homes.length() - 1);
  }

  /** Makes a home; answers its id as the calls that take it back expect it. */
  private String newHome(String name) throws JSONException {
    assertEquals("success true", host.call("new_home", Map.of("home_name", name)));
    // Arguments travel as strings, so the numeric id is turned back into text; 7, for example,
    // becomes "7".
    return String.valueOf(lastHome().getLong("Id"));
  }

  /** Pairs a device in AP mode; answers its id. */
  private String pair(String homeId) throws JSONException {
    String token = host.call("get_pairing_token", Map.of("homeId", homeId)).substring(8);
    return new JSONObject(decoded(host.call("add_device",
        Map.of("token", token, "ssid", "net", "password", "pw")))).getString("Id");
  }

  private JSONArray deviceList(String homeId) throws JSONException {
    return new JSONArray(decoded(host.call("get_device_list", Map.of("homeId", homeId))));
  }

  private JSONArray properties(String devId) throws JSONException {
    return new JSONArray(decoded(host.call("device_property", Map.of("devId", devId))));
  }

  private String control(String method, String devId, String key, String state) {
    return host.call(method, Map.of("devId", devId, "key", key, "state", state));
  }
}
