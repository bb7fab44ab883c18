// Stand-in for the Tuya Home SDK and its cloud (stubs/): account checks.
package com.tuya.smart.android.common.utils;

import java.util.regex.Pattern;

public class ValidatorUtil {
  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

  public static boolean isEmail(String text) {
    return text != null && EMAIL.matcher(text).matches();
  }
}
