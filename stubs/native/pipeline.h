/*
 * Stand-in for GStreamer (libgstreamer_android): the pipeline the player libraries (tutorial-3,
 * tutorial-5) drive. Nothing is fetched or decoded. Each pipeline has a thread of its own, attached
 * to the JVM as a daemon, that reports to the Java player through the callbacks below: after a
 * set-up time of 100 ms the state going to READY, then onGStreamerInitialized, then every state
 * change one step at a time towards the target (READY, PAUSED, PLAYING) as
 * setMessage("State changed to <state>") and stateChanged("<state>"); with setCurrentPosition,
 * every 250 ms while a uri is set and the state is PAUSED or PLAYING, the position (ms played since
 * the uri was set or the last seek) and the duration (0: unknown without decoding).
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
/* surface NULL releases the one kept. */
void pipeline_set_surface(JNIEnv *env, Pipeline *p, jobject surface);

#endif
