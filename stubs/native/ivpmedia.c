/*
 * Stand-in for the native media library libivpmedia.so. The rooms load it
 * (System.loadLibrary("ivpmedia")) but no Java class declares a native method
 * it provides, so the library is empty.
 */
#include <jni.h>
