// Stand-in for the app's NDK_Key: the real key lives in a native library that is not part of this
// source. No key is made here: getPublicKey() gives "" so no purchase ever verifies.
package com.lorroren.santatracker.Ndk;

public class NDK_Key {
    public String getPublicKey() {
        return "";
    }
}
