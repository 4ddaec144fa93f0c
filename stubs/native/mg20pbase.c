/*
 * Stand-in for the phone-bill pay shim's native library libmg20pbase.so, which is not in the tree.
 * MiguSdk.initializeApp only loads it; the billing work is in the Java stand-in
 * com.zendarel.sdk.apiiner.MiguSdkMain.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
