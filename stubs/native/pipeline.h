/*
 * Stand-in for GStreamer (libgstreamer_android): the pipeline the player libraries (tutorial-3,
 * tutorial-5) drive. Nothing is fetched or decoded. Each pipeline has a thread of its own, attached
 * to the JVM as a daemon, that reports to the Java player through the callbacks below: every state
 * change one step at a time towards the target (READY at first, then PAUSED or PLAYING as asked) as
 * setMessage("State changed to <state>") and stateChanged("<state>"); onGStreamerInitialized once
 * the pipeline is READY and a surface has been handed over (as GStreamer's players wait for their
 * native window; releasing the surface takes the pipeline back to READY and the next surface
 * initialises it again); with setCurrentPosition, every 250 ms while a uri is set and the state is
 * PAUSED or PLAYING, the position (ms played since the uri was set or the last seek) and the
 * duration (0: unknown without decoding).
 */
#ifndef PIPELINE_H
#define PIPELINE_H

#include <jni.h>

typedef struct {
	jmethodID set_message;           /* void setMessage(String) */
	jmethodID on_initialized;        /* void onGStreamerInitialized() */
	jmethodID state_changed;         /* void stateChanged(String) */
	jmethodID set_current_position;  /* void setCurrentPosition(int, int), or NULL */
} PipelineCallbacks;

typedef struct Pipeline Pipeline;

/* The pipeline does not run until pipeline_start, so the caller can keep its pointer first. */
Pipeline *pipeline_new(JNIEnv *env, jobject player, const PipelineCallbacks *callbacks);
void pipeline_start(Pipeline *p);
/* Stops the thread and frees the pipeline. */
void pipeline_free(JNIEnv *env, Pipeline *p);

void pipeline_set_uri(Pipeline *p, const char *uri);
void pipeline_play(Pipeline *p, int playing);
void pipeline_seek(Pipeline *p, int milliseconds);
void pipeline_set_muted(Pipeline *p, int muted);
/* The surface drawn on (nothing is drawn: it is only kept, and may be NULL where the holder has
 * none, as under Robolectric). */
void pipeline_set_surface(JNIEnv *env, Pipeline *p, jobject surface);
void pipeline_release_surface(JNIEnv *env, Pipeline *p);

#endif
