// Stand-in for the Tuya Home SDK and its cloud (stubs/): the account that signed in or was made.
package com.tuya.smart.android.user.bean;

public class User {}
