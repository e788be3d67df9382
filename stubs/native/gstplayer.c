/* Stand-in for the app's GStreamer player library libgstplayer.so: the private natives of
 * PlayeventVideoActivity (URI player), LiveActivity and Live_Activity1 (pushed-buffer live player).
 * No media is decoded. Each activity object keeps its player state in its long field
 * native_custom_data, and the player calls the activity back as the GStreamer player does:
 * onGStreamerInitialized once both the player (nativeInit) and a surface (nativeSurfaceInit) exist,
 * onStateChanged(4 = PLAYING / 3 = PAUSED, buffering 0, 100) when play/pause change the state,
 * setMessage, and setCurrentPosition(position ms, duration ms) on play, pause and seek. The position
 * follows the wall clock while playing; every stand-in medium lasts DURATION_MS. A URI player opens
 * its medium through GStreamer.read (file: or http:) and does not play when that cannot be read. */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <time.h>

#define DURATION_MS 10000
#define ACT(cls, name) JNICALL Java_com_jaldavik_camguardian_activity_##cls##_##name

struct player {
    int surface, notified, playing, no_medium;
    jlong pos_ms, since_ms;
};

static jlong now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return (jlong) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static jfieldID data_field(JNIEnv *e, jobject o) {
    jclass c = (*e)->GetObjectClass(e, o);
    return (*e)->GetFieldID(e, c, "native_custom_data", "J");
}

static struct player *get(JNIEnv *e, jobject o) {
    return (struct player *) (intptr_t) (*e)->GetLongField(e, o, data_field(e, o));
}

/* Calls a void method of the activity; returns 0 if Java threw (the exception stays pending). */
static int call(JNIEnv *e, jobject o, const char *name, const char *sig, ...) {
    va_list args;
    jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, sig);
    if (m == NULL) {
        (*e)->ExceptionClear(e);
        return 1;
    }
    va_start(args, sig);
    (*e)->CallVoidMethodV(e, o, m, args);
    va_end(args);
    return !(*e)->ExceptionCheck(e);
}

static jlong position(struct player *p) {
    jlong pos = p->pos_ms + (p->playing ? now_ms() - p->since_ms : 0);
    return pos > DURATION_MS ? DURATION_MS : pos;
}

static int set_state(JNIEnv *e, jobject o, struct player *p, int playing) {
    if (p->playing == playing) return 1;
    p->pos_ms = position(p);
    p->since_ms = now_ms();
    p->playing = playing;
    if (!call(e, o, "setMessage", "(Ljava/lang/String;)V",
              (*e)->NewStringUTF(e, playing ? "State changed to PLAYING" : "State changed to PAUSED")))
        return 0;
    return call(e, o, "onStateChanged", "(III)V", playing ? 4 : 3, 0, 100);
}

/* Reports the position; at the end of the medium the player goes to PAUSED. */
static void report(JNIEnv *e, jobject o, struct player *p) {
    jlong pos = position(p);
    if (p->playing && pos >= DURATION_MS && !set_state(e, o, p, 0)) return;
    call(e, o, "setCurrentPosition", "(II)V", (jint) pos, DURATION_MS);
}

static jboolean class_init(JNIEnv *e, jclass c) {
    if ((*e)->GetFieldID(e, c, "native_custom_data", "J") == NULL
        || (*e)->GetMethodID(e, c, "onGStreamerInitialized", "()V") == NULL
        || (*e)->GetMethodID(e, c, "setCurrentPosition", "(II)V") == NULL) {
        (*e)->ExceptionClear(e);
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

static void check_initialized(JNIEnv *e, jobject o, struct player *p) {
    if (p->surface && !p->notified) {
        p->notified = 1;
        call(e, o, "onGStreamerInitialized", "()V");
    }
}

static void init(JNIEnv *e, jobject o) {
    if (get(e, o) == NULL)
        (*e)->SetLongField(e, o, data_field(e, o), (jlong) (intptr_t) calloc(1, sizeof(struct player)));
}

static void finalize(JNIEnv *e, jobject o) {
    free(get(e, o));
    (*e)->SetLongField(e, o, data_field(e, o), 0);
}

static void surface_init(JNIEnv *e, jobject o) {
    struct player *p = get(e, o);
    if (p == NULL) return; /* no player yet: the surface is taken when nativeInit runs */
    p->surface = 1;
    check_initialized(e, o, p);
}

static void surface_finalize(JNIEnv *e, jobject o) {
    struct player *p = get(e, o);
    if (p != NULL) p->surface = 0;
}

static void play(JNIEnv *e, jobject o) {
    struct player *p = get(e, o);
    if (p != NULL && p->no_medium) {
        call(e, o, "setMessage", "(Ljava/lang/String;)V", (*e)->NewStringUTF(e, "Error: cannot read the medium"));
        return;
    }
    if (p != NULL && set_state(e, o, p, 1)) report(e, o, p);
}

static void pause_(JNIEnv *e, jobject o) {
    struct player *p = get(e, o);
    if (p != NULL && set_state(e, o, p, 0)) report(e, o, p);
}

/* Pushed buffers (static natives): accepted when they hold data. */
static jint write_buffer(JNIEnv *e, jbyteArray data, jint size) {
    return data != NULL && size > 0 && size <= (*e)->GetArrayLength(e, data) ? size : -1;
}

/* PlayeventVideoActivity */
JNIEXPORT jboolean ACT(PlayeventVideoActivity, nativeClassInit)(JNIEnv *e, jclass c) { return class_init(e, c); }
JNIEXPORT void ACT(PlayeventVideoActivity, nativeInit)(JNIEnv *e, jobject o) { init(e, o); }
JNIEXPORT void ACT(PlayeventVideoActivity, nativeFinalize)(JNIEnv *e, jobject o) { finalize(e, o); }
JNIEXPORT void ACT(PlayeventVideoActivity, nativePlay)(JNIEnv *e, jobject o) { play(e, o); }
JNIEXPORT void ACT(PlayeventVideoActivity, nativePause)(JNIEnv *e, jobject o) { pause_(e, o); }
JNIEXPORT void ACT(PlayeventVideoActivity, nativeSurfaceInit)(JNIEnv *e, jobject o, jobject s) { surface_init(e, o); }
JNIEXPORT void ACT(PlayeventVideoActivity, nativeSurfaceFinalize)(JNIEnv *e, jobject o) { surface_finalize(e, o); }

/* A new medium starts at 0; it must hold at least one byte. */
JNIEXPORT void ACT(PlayeventVideoActivity, nativeSetUri)(JNIEnv *e, jobject o, jstring uri) {
    struct player *p = get(e, o);
    jclass g;
    jmethodID read;
    jbyteArray bytes;
    if (p == NULL) return;
    g = (*e)->FindClass(e, "org/freedesktop/gstreamer/GStreamer");
    read = g == NULL ? NULL : (*e)->GetStaticMethodID(e, g, "read", "(Ljava/lang/String;)[B");
    bytes = read == NULL ? NULL : (jbyteArray) (*e)->CallStaticObjectMethod(e, g, read, uri);
    if (read == NULL) (*e)->ExceptionClear(e);
    p->no_medium = bytes == NULL || (*e)->GetArrayLength(e, bytes) == 0;
    p->pos_ms = 0;
    p->since_ms = now_ms();
}

JNIEXPORT void ACT(PlayeventVideoActivity, nativeSetPosition)(JNIEnv *e, jobject o, jint ms) {
    struct player *p = get(e, o);
    if (p == NULL) return;
    p->pos_ms = ms < 0 ? 0 : ms > DURATION_MS ? DURATION_MS : ms;
    p->since_ms = now_ms();
    report(e, o, p);
}

/* LiveActivity (it never calls nativeInit, so these find no player) */
JNIEXPORT void ACT(LiveActivity, nativeSurfaceInit)(JNIEnv *e, jobject o, jobject s) { surface_init(e, o); }
JNIEXPORT void ACT(LiveActivity, nativeSurfaceFinalize)(JNIEnv *e, jobject o) { surface_finalize(e, o); }
JNIEXPORT void ACT(LiveActivity, nativePause)(JNIEnv *e, jobject o) { pause_(e, o); }
JNIEXPORT jint ACT(LiveActivity, nativeWriteAudioBuffer)(JNIEnv *e, jclass c, jbyteArray d, jint n, jint ts, jint no, jint dur) {
    return write_buffer(e, d, n);
}

/* Live_Activity1 */
JNIEXPORT jboolean ACT(Live_1Activity1, nativeClassInit)(JNIEnv *e, jclass c) { return class_init(e, c); }
JNIEXPORT void ACT(Live_1Activity1, nativeInit)(JNIEnv *e, jobject o, jint debug, jint fps, jint rate, jint vbuf, jint abuf,
                                                jint audio, jobject surface) {
    init(e, o);
    if (surface != NULL) surface_init(e, o);
}
JNIEXPORT void ACT(Live_1Activity1, nativeFinalize)(JNIEnv *e, jobject o) { finalize(e, o); }
JNIEXPORT void ACT(Live_1Activity1, nativePlay)(JNIEnv *e, jobject o) { play(e, o); }
JNIEXPORT void ACT(Live_1Activity1, nativePause)(JNIEnv *e, jobject o) { pause_(e, o); }
JNIEXPORT void ACT(Live_1Activity1, nativeSurfaceInit)(JNIEnv *e, jobject o, jobject s) { surface_init(e, o); }
JNIEXPORT void ACT(Live_1Activity1, nativeSurfaceFinalize)(JNIEnv *e, jobject o) { surface_finalize(e, o); }
JNIEXPORT void ACT(Live_1Activity1, nativeRecordStop)(JNIEnv *e, jobject o) { /* nothing records */ }
JNIEXPORT jint ACT(Live_1Activity1, nativeWriteVideoBuffer)(JNIEnv *e, jclass c, jbyteArray d, jint n, jint ts, jint no, jint i) {
    return write_buffer(e, d, n);
}
JNIEXPORT jint ACT(Live_1Activity1, nativeWriteAudioBuffer)(JNIEnv *e, jclass c, jbyteArray d, jint n, jint a, jint b, jint dur) {
    return write_buffer(e, d, n);
}
