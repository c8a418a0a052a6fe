/*
 * Stand-in for the native video player library libivpplayer.so. The rooms load
 * it (System.loadLibrary("ivpplayer")) but the player stand-in
 * (org.libsdl.app.SDLActivity) is plain Java, so the library is empty.
 */
#include <jni.h>
