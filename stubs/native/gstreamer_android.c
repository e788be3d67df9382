/* Stand-in for the GStreamer SDK's libgstreamer_android.so: the app only loads it before
 * libgstplayer (PlayeventVideoActivity, GStreamer.init); the player stand-in needs nothing from it. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
