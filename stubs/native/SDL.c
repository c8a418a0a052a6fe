/*
 * Stand-in for the native SDL gift player libSDL.so: the natives of
 * org.libsdl.app.GiftThread. LoadSwfFile plays a few frames, telling
 * GiftThread.notify(int, int) about each one, and returns when done or when
 * NativeStop is called. No SWF file is read.
 */
#include <jni.h>
#include <unistd.h>

#define GIFT_FRAMES 6

static volatile int g_fps = 12;
static volatile int g_stop = 0;

JNIEXPORT void JNICALL
Java_org_libsdl_app_GiftThread_NativeInit(JNIEnv *env, jclass clazz, jint w, jint h, jint fps)
{
    g_fps = fps > 0 ? fps : 12;
    g_stop = 0;
}

JNIEXPORT void JNICALL
Java_org_libsdl_app_GiftThread_NativeStop(JNIEnv *env, jclass clazz)
{
    g_stop = 1;
}

JNIEXPORT void JNICALL
Java_org_libsdl_app_GiftThread_NativeDeInit(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL
Java_org_libsdl_app_GiftThread_LoadSwfFile(JNIEnv *env, jclass clazz, jstring path, jint style)
{
    jmethodID notify = (*env)->GetStaticMethodID(env, clazz, "notify", "(II)V");
    int i;

    if (notify == NULL)
        return;
    for (i = 0; i < GIFT_FRAMES && !g_stop; i++) {
        (*env)->CallStaticVoidMethod(env, clazz, notify, i, GIFT_FRAMES);
        if ((*env)->ExceptionCheck(env))
            return;
        usleep(1000000 / g_fps);
    }
}
