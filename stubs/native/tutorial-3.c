/*
 * Stand-in for the native player library tutorial-3: the native methods of
 * com.zentaro.ipcviewer.common.codec.PlayerGStreamer over the pipeline of libgstreamer_android
 * (pipeline.h). The pipeline's pointer is kept in the object's field native_custom_data.
 */
#include "pipeline.h"

#define PLAYER(name) Java_com_zentaro_ipcviewer_common_codec_PlayerGStreamer_##name
#include "player.h"

JNIEXPORT jboolean JNICALL PLAYER(nativeClassInit)(JNIEnv *env, jclass klass) {
	custom_data_field_id = (*env)->GetFieldID(env, klass, "native_custom_data", "J");
	callbacks.set_message = (*env)->GetMethodID(env, klass, "setMessage", "(Ljava/lang/String;)V");
	callbacks.on_initialized = (*env)->GetMethodID(env, klass, "onGStreamerInitialized", "()V");
	callbacks.state_changed = (*env)->GetMethodID(env, klass, "stateChanged", "(Ljava/lang/String;)V");
	callbacks.set_current_position = NULL;
	return custom_data_field_id && callbacks.set_message && callbacks.on_initialized && callbacks.state_changed;
}

JNIEXPORT void JNICALL PLAYER(nativeInit)(JNIEnv *env, jobject thiz, jstring uri) {
	Pipeline *p = pipeline_new(env, thiz, &callbacks);
	const char *chars = (*env)->GetStringUTFChars(env, uri, NULL);

	pipeline_set_uri(p, chars);
	(*env)->ReleaseStringUTFChars(env, uri, chars);
	(*env)->SetLongField(env, thiz, custom_data_field_id, (jlong) (intptr_t) p);
	pipeline_start(p);
}

JNIEXPORT void JNICALL PLAYER(nativeMute)(JNIEnv *env, jobject thiz) {
	Pipeline *p = get_pipeline(env, thiz);

	if (p != NULL)
		pipeline_set_muted(p, 1);
}

JNIEXPORT void JNICALL PLAYER(nativeUnmute)(JNIEnv *env, jobject thiz) {
	Pipeline *p = get_pipeline(env, thiz);

	if (p != NULL)
		pipeline_set_muted(p, 0);
}
