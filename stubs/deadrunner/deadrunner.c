/*
 * Stand-in for the native library `deadrunner`: the game and its engine, which are not part of
 * this repository and are not rebuilt here. It defines every native method that DemoActivity,
 * DemoRenderer and DemoGLSurfaceView declare, with plain defaults, so that the Java side loads
 * and runs. It prints nothing.
 */
#include <jni.h>

/* DemoActivity */
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoActivity_nativeProjectCfg(JNIEnv *env, jclass cls, jint cfg, jint enabled) {}
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoActivity_nativePause(JNIEnv *env, jobject obj) {}
JNIEXPORT jboolean JNICALL Java_com_dratetec_deadrunner_DemoActivity_nativeSetFileSystem(JNIEnv *env, jclass cls, jstring resdir, jint respos, jint respos_length) { return JNI_FALSE; }

/* DemoRenderer */
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoRenderer_nativeProjectInit(JNIEnv *env, jobject obj, jint maxMem, jint totalMem) {}
/* The game never asks to quit: it runs until Android stops it. */
JNIEXPORT jboolean JNICALL Java_com_dratetec_deadrunner_DemoRenderer_nativeProjectRun(JNIEnv *env, jobject obj) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoRenderer_nativeResume(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoRenderer_nativeSetScreenSize(JNIEnv *env, jobject obj, jint screenx, jint screeny, jint offx, jint offy) {}
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoRenderer_nativeHttpConnectionSuccess(JNIEnv *env, jobject obj, jint classid, jint id, jbyteArray data, jint length) {}
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoRenderer_nativeHttpConnectionFailure(JNIEnv *env, jobject obj, jint classid, jint id) {}
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoRenderer_nativeSaveState(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoRenderer_nativeExit(JNIEnv *env, jobject obj) {}

/* DemoGLSurfaceView */
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoGLSurfaceView_nativeTouch(JNIEnv *env, jobject obj, jint index, jint id, jint x, jint y, jint down) {}
JNIEXPORT void JNICALL Java_com_dratetec_deadrunner_DemoGLSurfaceView_nativeOrientation(JNIEnv *env, jobject obj, jfloat x, jfloat y, jfloat z) {}
