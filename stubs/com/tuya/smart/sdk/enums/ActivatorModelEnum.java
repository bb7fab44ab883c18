// Stand-in for the Tuya Home SDK and its cloud (stubs/): how a device is paired.
package com.tuya.smart.sdk.enums;

public enum ActivatorModelEnum {
  TY_AP,
  TY_EZ
}
