/*
 * Stand-in for GStreamer (libgstreamer_android): see pipeline.h.
 */
#include "pipeline.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define SETUP_NS 100000000L

enum { STATE_NULL, STATE_READY, STATE_PAUSED, STATE_PLAYING };

static const char *state_names[] = { "NULL", "READY", "PAUSED", "PLAYING" };

struct Pipeline {
	JavaVM *vm;
	jobject player;                  /* global reference */
	PipelineCallbacks callbacks;
	pthread_t thread;
	pthread_mutex_t lock;
	pthread_cond_t wake;
	int quit;
	int initialized;
	int state;
	int target_state;
	char *uri;
	jobject surface;                 /* global reference, or NULL */
	int muted;
	long long position_base;         /* ms played before position_since */
	long long position_since;        /* when PLAYING began, ms on the monotonic clock */
	long long next_report;
};

static long long now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static long long position_ms(Pipeline *p) {
	return p->position_base + (p->state == STATE_PLAYING ? now_ms() - p->position_since : 0);
}

/* Called with the lock released; a Java exception is cleared so the thread goes on. */
static void check_exception(JNIEnv *env) {
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void report_state(JNIEnv *env, Pipeline *p, int state) {
	char message[64];
	jstring text;

	strcpy(message, "State changed to ");
	strcat(message, state_names[state]);
	text = (*env)->NewStringUTF(env, message);
	(*env)->CallVoidMethod(env, p->player, p->callbacks.set_message, text);
	check_exception(env);
	(*env)->DeleteLocalRef(env, text);
	text = (*env)->NewStringUTF(env, state_names[state]);
	(*env)->CallVoidMethod(env, p->player, p->callbacks.state_changed, text);
	check_exception(env);
	(*env)->DeleteLocalRef(env, text);
}

static void *run(void *arg) {
	Pipeline *p = arg;
	JNIEnv *env;

	(*p->vm)->AttachCurrentThreadAsDaemon(p->vm, (void **) &env, NULL);
	pthread_mutex_lock(&p->lock);
	while (!p->quit) {
		int reporting = p->callbacks.set_current_position != NULL && p->uri != NULL && p->state >= STATE_PAUSED;

		if (!p->initialized) {
			/* Setting up takes GStreamer a moment; the player's own set-up code goes on meanwhile. */
			struct timespec setup = { 0, SETUP_NS };

			p->initialized = 1;
			p->state = STATE_READY;
			pthread_mutex_unlock(&p->lock);
			nanosleep(&setup, NULL);
			report_state(env, p, STATE_READY);
			(*env)->CallVoidMethod(env, p->player, p->callbacks.on_initialized);
			check_exception(env);
			pthread_mutex_lock(&p->lock);
		} else if (p->state != p->target_state) {
			int state = p->state + (p->target_state > p->state ? 1 : -1);

			p->position_base = position_ms(p);
			p->position_since = now_ms();
			p->state = state;
			pthread_mutex_unlock(&p->lock);
			report_state(env, p, state);
			pthread_mutex_lock(&p->lock);
		} else if (reporting && now_ms() >= p->next_report) {
			jint position = (jint) position_ms(p);

			p->next_report = now_ms() + 250;
			pthread_mutex_unlock(&p->lock);
			(*env)->CallVoidMethod(env, p->player, p->callbacks.set_current_position, position, (jint) 0);
			check_exception(env);
			pthread_mutex_lock(&p->lock);
		} else if (reporting) {
			long long wait = p->next_report - now_ms();
			struct timespec until;

			clock_gettime(CLOCK_MONOTONIC, &until);
			until.tv_sec += wait / 1000;
			until.tv_nsec += (wait % 1000) * 1000000;
			if (until.tv_nsec >= 1000000000) {
				until.tv_sec++;
				until.tv_nsec -= 1000000000;
			}
			pthread_cond_timedwait(&p->wake, &p->lock, &until);
		} else {
			pthread_cond_wait(&p->wake, &p->lock);
		}
	}
	pthread_mutex_unlock(&p->lock);
	(*p->vm)->DetachCurrentThread(p->vm);
	return NULL;
}

Pipeline *pipeline_new(JNIEnv *env, jobject player, const PipelineCallbacks *callbacks) {
	Pipeline *p = calloc(1, sizeof(Pipeline));
	pthread_condattr_t attr;

	(*env)->GetJavaVM(env, &p->vm);
	p->player = (*env)->NewGlobalRef(env, player);
	p->callbacks = *callbacks;
	pthread_mutex_init(&p->lock, NULL);
	pthread_condattr_init(&attr);
	pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
	pthread_cond_init(&p->wake, &attr);
	pthread_condattr_destroy(&attr);
	p->state = STATE_NULL;
	p->target_state = STATE_READY;
	return p;
}

void pipeline_start(Pipeline *p) {
	pthread_create(&p->thread, NULL, run, p);
}

void pipeline_free(JNIEnv *env, Pipeline *p) {
	pthread_mutex_lock(&p->lock);
	p->quit = 1;
	pthread_cond_signal(&p->wake);
	pthread_mutex_unlock(&p->lock);
	pthread_join(p->thread, NULL);
	if (p->surface != NULL)
		(*env)->DeleteGlobalRef(env, p->surface);
	(*env)->DeleteGlobalRef(env, p->player);
	pthread_cond_destroy(&p->wake);
	pthread_mutex_destroy(&p->lock);
	free(p->uri);
	free(p);
}

void pipeline_set_uri(Pipeline *p, const char *uri) {
	pthread_mutex_lock(&p->lock);
	free(p->uri);
	p->uri = strdup(uri);
	p->position_base = 0;
	p->position_since = now_ms();
	p->next_report = 0;
	pthread_cond_signal(&p->wake);
	pthread_mutex_unlock(&p->lock);
}

void pipeline_play(Pipeline *p, int playing) {
	pthread_mutex_lock(&p->lock);
	p->target_state = playing ? STATE_PLAYING : STATE_PAUSED;
	pthread_cond_signal(&p->wake);
	pthread_mutex_unlock(&p->lock);
}

void pipeline_seek(Pipeline *p, int milliseconds) {
	pthread_mutex_lock(&p->lock);
	p->position_base = milliseconds;
	p->position_since = now_ms();
	p->next_report = 0;
	pthread_cond_signal(&p->wake);
	pthread_mutex_unlock(&p->lock);
}

void pipeline_set_muted(Pipeline *p, int muted) {
	pthread_mutex_lock(&p->lock);
	p->muted = muted;
	pthread_mutex_unlock(&p->lock);
}

void pipeline_set_surface(JNIEnv *env, Pipeline *p, jobject surface) {
	pthread_mutex_lock(&p->lock);
	if (p->surface != NULL)
		(*env)->DeleteGlobalRef(env, p->surface);
	p->surface = surface != NULL ? (*env)->NewGlobalRef(env, surface) : NULL;
	pthread_mutex_unlock(&p->lock);
}
