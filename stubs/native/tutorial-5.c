/*
 * Stand-in for the native player library tutorial-5: the native methods of
 * com.zentaro.ipcviewer.common.codec.TimelineGStreamer over the pipeline of libgstreamer_android
 * (pipeline.h), with position reports. The pipeline's pointer is kept in the object's field
 * native_custom_data. With nothing decoded the media size never becomes known, so
 * onMediaSizeChanged is not called, and an overlay expose has no picture to draw again.
 */
#include "pipeline.h"

#define PLAYER(name) Java_com_zentaro_ipcviewer_common_codec_TimelineGStreamer_##name
#include "player.h"

JNIEXPORT jboolean JNICALL PLAYER(nativeClassInit)(JNIEnv *env, jclass klass) {
	custom_data_field_id = (*env)->GetFieldID(env, klass, "native_custom_data", "J");
	callbacks.set_message = (*env)->GetMethodID(env, klass, "setMessage", "(Ljava/lang/String;)V");
	callbacks.on_initialized = (*env)->GetMethodID(env, klass, "onGStreamerInitialized", "()V");
	callbacks.state_changed = (*env)->GetMethodID(env, klass, "stateChanged", "(Ljava/lang/String;)V");
	callbacks.set_current_position = (*env)->GetMethodID(env, klass, "setCurrentPosition", "(II)V");
	return custom_data_field_id && callbacks.set_message && callbacks.on_initialized && callbacks.state_changed
			&& callbacks.set_current_position;
}

JNIEXPORT void JNICALL PLAYER(nativeInit)(JNIEnv *env, jobject thiz) {
	Pipeline *p = pipeline_new(env, thiz, &callbacks);

	(*env)->SetLongField(env, thiz, custom_data_field_id, (jlong) (intptr_t) p);
	pipeline_start(p);
}

JNIEXPORT void JNICALL PLAYER(nativeSetUri)(JNIEnv *env, jobject thiz, jstring uri) {
	Pipeline *p = get_pipeline(env, thiz);
	const char *chars;

	if (p == NULL)
		return;
	chars = (*env)->GetStringUTFChars(env, uri, NULL);
	pipeline_set_uri(p, chars);
	(*env)->ReleaseStringUTFChars(env, uri, chars);
}

JNIEXPORT void JNICALL PLAYER(nativeSetPosition)(JNIEnv *env, jobject thiz, jint milliseconds) {
	Pipeline *p = get_pipeline(env, thiz);

	if (p != NULL)
		pipeline_seek(p, milliseconds);
}

JNIEXPORT void JNICALL PLAYER(nativeOverlayExpose)(JNIEnv *env, jobject thiz) {
}
