/*
 * Part of the GStreamer stand-in: what the player libraries tutorial-3 and tutorial-5 share. Each
 * defines PLAYER(name), the JNI name of its Java class's method, before it includes this file.
 */
#include <stdint.h>

static jfieldID custom_data_field_id;
static PipelineCallbacks callbacks;

static Pipeline *get_pipeline(JNIEnv *env, jobject thiz) {
	return (Pipeline *) (intptr_t) (*env)->GetLongField(env, thiz, custom_data_field_id);
}

JNIEXPORT void JNICALL PLAYER(nativeFinalize)(JNIEnv *env, jobject thiz) {
	Pipeline *p = get_pipeline(env, thiz);

	if (p == NULL)
		return;
	(*env)->SetLongField(env, thiz, custom_data_field_id, 0);
	pipeline_free(env, p);
}

JNIEXPORT void JNICALL PLAYER(nativePlay)(JNIEnv *env, jobject thiz) {
	Pipeline *p = get_pipeline(env, thiz);

	if (p != NULL)
		pipeline_play(p, 1);
}

JNIEXPORT void JNICALL PLAYER(nativePause)(JNIEnv *env, jobject thiz) {
	Pipeline *p = get_pipeline(env, thiz);

	if (p != NULL)
		pipeline_play(p, 0);
}

JNIEXPORT void JNICALL PLAYER(nativeSurfaceInit)(JNIEnv *env, jobject thiz, jobject surface) {
	Pipeline *p = get_pipeline(env, thiz);

	if (p != NULL)
		pipeline_set_surface(env, p, surface);
}

JNIEXPORT void JNICALL PLAYER(nativeSurfaceFinalize)(JNIEnv *env, jobject thiz) {
	Pipeline *p = get_pipeline(env, thiz);

	if (p != NULL)
		pipeline_release_surface(env, p);
}
