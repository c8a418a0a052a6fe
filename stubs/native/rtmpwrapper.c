/*
 * Stand-in for the native RTMP chat library librtmpwrapper.so: the natives of
 * com.welvidor.librtmpwrapper.RtmpWrapper, acting as a relay for one room.
 * A connect is answered, as a network would answer it, a round trip later
 * from the relay's own reader thread through RtmpWrapper.chatfms_conn_callback.
 * Messages sent with ivp_rtmp_sendmsg from the connect on, and the notices the
 * stand-in server sends to the room (StandInServer.relay), are queued and come
 * to the room on the next ivp_rtmp_read as one batch through
 * chatservice_notify("sendMsg"), each message followed by the "$%^" the
 * room's parsers split on. A stream info request is answered on the next read
 * through chatservice_notify("getStreamInfo") with the host's stream "0" in
 * slot 0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define QUEUE_SIZE 16
#define MSG_DELIM "$%^"
#define STREAM_INFO_FIELDS 18
#define ROUND_TRIP_NS 500000000L

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *g_vm = NULL;
static jclass g_wrapper = NULL;
static int g_handle = 0;
static int g_connecting = 0;
static int g_connected = 0;
static int g_host_id = 0;
static char g_room[64];
static int g_stream_info_asked = 0;
static int g_stream_info_uuid = 0;
static char *g_queue[QUEUE_SIZE];
static int g_queue_len = 0;

static void clear_queue(void)
{
    int i;

    for (i = 0; i < g_queue_len; i++)
        free(g_queue[i]);
    g_queue_len = 0;
}

JNIEXPORT jint JNICALL
Java_com_welvidor_librtmpwrapper_RtmpWrapper_ivp_1rtmp_1init(JNIEnv *env, jclass clazz)
{
    jint handle;

    pthread_mutex_lock(&g_lock);
    handle = ++g_handle;
    g_connecting = 0;
    g_connected = 0;
    g_stream_info_asked = 0;
    clear_queue();
    pthread_mutex_unlock(&g_lock);
    return handle;
}

JNIEXPORT jint JNICALL
Java_com_welvidor_librtmpwrapper_RtmpWrapper_ivp_1rtmp_1release(JNIEnv *env, jclass clazz, jint handle)
{
    pthread_mutex_lock(&g_lock);
    if (handle == g_handle) {
        g_connecting = 0;
        g_connected = 0;
        g_stream_info_asked = 0;
        clear_queue();
    }
    pthread_mutex_unlock(&g_lock);
    return 0;
}

/* No Red5 server in the stand-in. */
JNIEXPORT jint JNICALL
Java_com_welvidor_librtmpwrapper_RtmpWrapper_ivp_1rtmp_1connect_1red5(JNIEnv *env, jclass clazz,
        jint handle, jstring url, jstring app, jstring save_path, jstring rtmpHost, jstring hostAddr,
        jint hostPort, jint heartbeat, jstring hostToken, jstring rmd_hostip, jint rmd_port,
        jstring rmd_ret, jstring extra_data)
{
    return -1;
}

/*
 * The reader thread of one connect: a round trip later the connection is up
 * and the answer goes to RtmpWrapper.chatfms_conn_callback, unless the handle
 * was released or replaced in the meantime.
 */
static void *read_connect_answer(void *arg)
{
    struct timespec round_trip = { 0, ROUND_TRIP_NS };
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "rtmp-relay", NULL };
    JNIEnv *env;
    jmethodID cb;
    int ok;

    nanosleep(&round_trip, NULL);
    pthread_mutex_lock(&g_lock);
    ok = (intptr_t) arg == g_handle && g_connecting;
    if (ok) {
        g_connecting = 0;
        g_connected = 1;
    }
    pthread_mutex_unlock(&g_lock);
    if (!ok || (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &args) != JNI_OK)
        return NULL;
    cb = (*env)->GetStaticMethodID(env, g_wrapper, "chatfms_conn_callback", "(ILjava/lang/String;)V");
    if (cb != NULL)
        (*env)->CallStaticVoidMethod(env, g_wrapper, cb, 1, (*env)->NewStringUTF(env, ""));
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionDescribe(env);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jint JNICALL
Java_com_welvidor_librtmpwrapper_RtmpWrapper_ivp_1rtmp_1connect_1chatfms(JNIEnv *env, jclass clazz,
        jint handle, jstring host, jstring app, jstring path, jstring name, jstring ip, jint port,
        jstring room_id, jint user_id, jstring token, jstring showtime_id, jint step,
        jstring domain_name, jstring recv_domain, jstring company_secret, jstring extra_url)
{
    jmethodID cb = (*env)->GetStaticMethodID(env, clazz, "chatfms_conn_callback", "(ILjava/lang/String;)V");
    const char *room;
    pthread_t reader;
    int ok;

    if (cb == NULL)
        return -1;
    room = (*env)->GetStringUTFChars(env, showtime_id, NULL);
    if (room == NULL)
        return -1;
    pthread_mutex_lock(&g_lock);
    ok = handle == g_handle;
    if (ok) {
        g_connecting = 1;
        /* The rooms pass the host's id and the room's id in these places. */
        g_host_id = user_id;
        snprintf(g_room, sizeof(g_room), "%s", room);
        if (g_wrapper == NULL) {
            (*env)->GetJavaVM(env, &g_vm);
            g_wrapper = (*env)->NewGlobalRef(env, clazz);
        }
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, showtime_id, room);
    if (ok && pthread_create(&reader, NULL, read_connect_answer, (void *) (intptr_t) handle) == 0) {
        pthread_detach(reader);
        return 0;
    }
    (*env)->CallStaticVoidMethod(env, clazz, cb, 0, (*env)->NewStringUTF(env, ""));
    return -1;
}

JNIEXPORT jint JNICALL
Java_com_welvidor_librtmpwrapper_RtmpWrapper_ivp_1rtmp_1sendmsg(JNIEnv *env, jclass clazz,
        jint handle, jstring msg, jstring data)
{
    const char *s;
    int ret = -1;

    if (msg == NULL)
        return -1;
    s = (*env)->GetStringUTFChars(env, msg, NULL);
    if (s == NULL)
        return -1;
    pthread_mutex_lock(&g_lock);
    if (handle == g_handle && (g_connecting || g_connected) && g_queue_len < QUEUE_SIZE) {
        g_queue[g_queue_len] = strdup(s);
        g_queue_len++;
        ret = 0;
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, msg, s);
    return ret;
}

/*
 * The stand-in server's side (StandInServer.relay): a notice for a room joins
 * the queue of the connection to that room, if there is one.
 */
JNIEXPORT void JNICALL
Java_com_welvidor_standin_server_StandInServer_relayToRoom(JNIEnv *env, jclass clazz,
        jstring room_id, jstring msg)
{
    const char *room = (*env)->GetStringUTFChars(env, room_id, NULL);
    const char *s = (*env)->GetStringUTFChars(env, msg, NULL);

    if (room != NULL && s != NULL) {
        pthread_mutex_lock(&g_lock);
        if (g_connected && strcmp(room, g_room) == 0 && g_queue_len < QUEUE_SIZE) {
            g_queue[g_queue_len] = strdup(s);
            g_queue_len++;
        }
        pthread_mutex_unlock(&g_lock);
    }
    if (room != NULL)
        (*env)->ReleaseStringUTFChars(env, room_id, room);
    if (s != NULL)
        (*env)->ReleaseStringUTFChars(env, msg, s);
}

JNIEXPORT jint JNICALL
Java_com_welvidor_librtmpwrapper_RtmpWrapper_ivp_1rtmp_1getstreaminfo(JNIEnv *env, jclass clazz,
        jint handle, jint uuid)
{
    int ret = -1;

    pthread_mutex_lock(&g_lock);
    if (handle == g_handle && g_connected) {
        g_stream_info_asked = 1;
        g_stream_info_uuid = uuid;
        ret = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

static int notify(JNIEnv *env, jclass clazz, jmethodID cb, const char *cmd, char **fields, int count)
{
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jobjectArray info;
    int i;

    if (string_class == NULL)
        return -1;
    info = (*env)->NewObjectArray(env, count, string_class, NULL);
    if (info == NULL)
        return -1;
    for (i = 0; i < count; i++) {
        jstring s = (*env)->NewStringUTF(env, fields[i]);
        if (s == NULL)
            return -1;
        (*env)->SetObjectArrayElement(env, info, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->CallStaticVoidMethod(env, clazz, cb, (*env)->NewStringUTF(env, cmd), info);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/*
 * getStreamInfo layout read by RtmpWrapper.chatservice_notify: [0] the asking
 * user, [1] show-box flag, then four slots {nick, stream, uid, pos} from
 * index 2; slot 0 is the host's stream "0", the other slots are empty.
 */
static int send_stream_info(JNIEnv *env, jclass clazz, jmethodID cb, int uuid, int host_id)
{
    char uuid_text[16], host_text[16];
    char *fields[STREAM_INFO_FIELDS];
    int i;

    snprintf(uuid_text, sizeof(uuid_text), "%d", uuid);
    snprintf(host_text, sizeof(host_text), "%d", host_id);
    for (i = 0; i < STREAM_INFO_FIELDS; i++)
        fields[i] = "";
    fields[0] = uuid_text;
    fields[1] = "0";
    fields[2] = host_text;
    fields[3] = "0";
    fields[4] = host_text;
    fields[5] = "0";
    return notify(env, clazz, cb, "getStreamInfo", fields, STREAM_INFO_FIELDS);
}

JNIEXPORT jint JNICALL
Java_com_welvidor_librtmpwrapper_RtmpWrapper_ivp_1rtmp_1read(JNIEnv *env, jclass clazz, jint handle)
{
    jmethodID cb = (*env)->GetStaticMethodID(env, clazz, "chatservice_notify",
            "(Ljava/lang/String;[Ljava/lang/String;)V");
    int asked, uuid, host_id, i;
    size_t len = 1;
    char *batch = NULL;

    if (cb == NULL)
        return -1;
    pthread_mutex_lock(&g_lock);
    if (handle != g_handle || !g_connected) {
        pthread_mutex_unlock(&g_lock);
        return -1;
    }
    asked = g_stream_info_asked;
    uuid = g_stream_info_uuid;
    g_stream_info_asked = 0;
    host_id = g_host_id;
    if (g_queue_len > 0) {
        for (i = 0; i < g_queue_len; i++)
            len += strlen(g_queue[i]) + strlen(MSG_DELIM);
        batch = malloc(len);
        batch[0] = '\0';
        for (i = 0; i < g_queue_len; i++) {
            strcat(batch, g_queue[i]);
            strcat(batch, MSG_DELIM);
        }
        clear_queue();
    }
    pthread_mutex_unlock(&g_lock);

    if (asked && send_stream_info(env, clazz, cb, uuid, host_id) != 0) {
        free(batch);
        return -1;
    }
    if (batch != NULL) {
        int rc = notify(env, clazz, cb, "sendMsg", &batch, 1);
        free(batch);
        if (rc != 0)
            return -1;
    }
    return 0;
}

/* Sending happens in ivp_rtmp_sendmsg; nothing is left to write. */
JNIEXPORT jint JNICALL
Java_com_welvidor_librtmpwrapper_RtmpWrapper_ivp_1rtmp_1write(JNIEnv *env, jclass clazz, jint handle)
{
    return 0;
}
