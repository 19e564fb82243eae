/*
 * Stand-in for libfacelytics, the native face-analysis engine (detection, landmarks, gender, age,
 * emotion, glasses, motion captcha), which is not in this repository and which no served package
 * provides. It implements, under their JNI names, only the natives that the Java code calls, so
 * that the SDK runs: it analyses no faces, and its licence manager refuses every key.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

#define LICENCE_REFUSED_CODE 403
#define LICENCE_REFUSED_MESSAGE "Licence refused: this engine grants no licence"

typedef struct {
	char *assetsPath;
	char *configFileName;
	int frameWidth;
	int frameHeight;
} Data;

typedef struct {
	int started;
	int paused;
	int recordingGender;
} Service;

typedef struct {
	int errorCode;
} LicenceManager;

static char *copyString(JNIEnv *env, jstring str) {
	if (str == NULL) {
		return NULL;
	}
	const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, str, chars);
	return copy;
}

static jlong newData(JNIEnv *env, jstring assetsPath, jstring configFileName) {
	Data *data = calloc(1, sizeof(Data));
	data->assetsPath = copyString(env, assetsPath);
	data->configFileName = copyString(env, configFileName);
	return (jlong) (intptr_t) data;
}

/* ---------- com.galtefen.facelytics.wrapper.WData ---------- */

JNIEXPORT jlong JNICALL Java_com_galtefen_facelytics_wrapper_WData_createData(JNIEnv *env, jobject thiz, jstring assetsPath) {
	return newData(env, assetsPath, NULL);
}

JNIEXPORT jlong JNICALL Java_com_galtefen_facelytics_wrapper_WData_createDataCustom(JNIEnv *env, jobject thiz, jstring assetsPath, jstring configFileName) {
	return newData(env, assetsPath, configFileName);
}

JNIEXPORT void JNICALL Java_com_galtefen_facelytics_wrapper_WData_releaseData(JNIEnv *env, jobject thiz, jlong dataPointer) {
	Data *data = (Data *) (intptr_t) dataPointer;
	if (data != NULL) {
		free(data->assetsPath);
		free(data->configFileName);
		free(data);
	}
}

/* No face is found, so nothing is drawn on the image. */
JNIEXPORT void JNICALL Java_com_galtefen_facelytics_wrapper_WData_drawFaces(JNIEnv *env, jobject thiz, jlong dataPointer, jobject image, jlong imagePointer, jint screenWidth, jint screenHeight, jint quality) {
}

/* Hands the last analysis to WData.submitEvent as the JSON event FacelyticsFaceEvent reads. */
JNIEXPORT void JNICALL Java_com_galtefen_facelytics_wrapper_WData_requestDataJSON(JNIEnv *env, jobject thiz, jlong dataPointer) {
	Data *data = (Data *) (intptr_t) dataPointer;
	struct timeval now;
	char json[256];
	gettimeofday(&now, NULL);
	snprintf(json, sizeof(json), "{\"timestamp\":%lld,\"frame_width\":%d,\"frame_height\":%d,\"faces\":[]}",
			(long long) now.tv_sec * 1000 + now.tv_usec / 1000,
			data != NULL ? data->frameWidth : 0, data != NULL ? data->frameHeight : 0);
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID submitEvent = (*env)->GetMethodID(env, cls, "submitEvent", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, thiz, submitEvent, (*env)->NewStringUTF(env, json));
}

/* ---------- com.galtefen.facelytics.wrapper.WServiceNative ---------- */

/* Licence request: "errorCode;errorMessage;success;debug", always a refusal. */
JNIEXPORT jstring JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_requestLicenceAuthorisation(JNIEnv *env, jclass cls, jstring licenceKey) {
	char row[128];
	snprintf(row, sizeof(row), "%d;%s;0;0", LICENCE_REFUSED_CODE, LICENCE_REFUSED_MESSAGE);
	return (*env)->NewStringUTF(env, row);
}

JNIEXPORT jlong JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_createLicenceManager(JNIEnv *env, jclass cls, jobject data, jboolean easylog,
		jstring appPackage, jstring manufacturer, jstring model, jstring operatorName, jstring os, jstring timezone, jstring uuid, jstring writablePathKey, jstring licenceKey) {
	LicenceManager *manager = calloc(1, sizeof(LicenceManager));
	manager->errorCode = LICENCE_REFUSED_CODE;
	return (jlong) (intptr_t) manager;
}

JNIEXPORT jint JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_getLicenceAuthErrorCode(JNIEnv *env, jobject thiz, jobject data, jlong licenceManagerPointer) {
	LicenceManager *manager = (LicenceManager *) (intptr_t) licenceManagerPointer;
	return manager != NULL ? manager->errorCode : LICENCE_REFUSED_CODE;
}

/* The image is left as it is. */
JNIEXPORT void JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_flip(JNIEnv *env, jclass cls, jlong matPointer, jint baseRotation) {
}

JNIEXPORT jlong JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_createService(JNIEnv *env, jobject thiz, jobject data, jlong dataPointer, jboolean easylog) {
	return (jlong) (intptr_t) calloc(1, sizeof(Service));
}

/* Records the size of the submitted frame on the data. */
JNIEXPORT jboolean JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_submitRGBA(JNIEnv *env, jobject thiz, jobject wdata, jlong dataPointer, jlong servicePointer, jobject image, jlong matPointer) {
	Data *data = (Data *) (intptr_t) dataPointer;
	if (data == NULL || image == NULL) {
		return JNI_FALSE;
	}
	jclass matClass = (*env)->GetObjectClass(env, image);
	data->frameWidth = (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, matClass, "cols", "()I"));
	data->frameHeight = (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, matClass, "rows", "()I"));
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_startService(JNIEnv *env, jobject thiz, jobject data, jlong dataPointer, jlong servicePointer) {
	Service *service = (Service *) (intptr_t) servicePointer;
	if (service != NULL) {
		service->started = 1;
		service->paused = 0;
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_pauseService(JNIEnv *env, jobject thiz, jobject data, jlong dataPointer, jlong servicePointer) {
	Service *service = (Service *) (intptr_t) servicePointer;
	if (service != NULL) {
		service->paused = 1;
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_killService(JNIEnv *env, jobject thiz, jobject data, jlong dataPointer, jlong servicePointer, jint timeout) {
	Service *service = (Service *) (intptr_t) servicePointer;
	if (service != NULL) {
		service->started = 0;
	}
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_releaseService(JNIEnv *env, jobject thiz, jobject data, jlong dataPointer, jlong servicePointer) {
	free((Service *) (intptr_t) servicePointer);
}

JNIEXPORT jboolean JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_switchState(JNIEnv *env, jobject thiz, jobject data, jlong dataPointer, jlong servicePointer, jintArray processingArray) {
	return JNI_TRUE;
}

/* No face data is collected, so there is nothing to reset. */
JNIEXPORT void JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_resetCollectedData(JNIEnv *env, jobject thiz, jobject data, jlong dataPointer, jlong servicePointer) {
}

/* Scenarios need a licence, which is refused. */
JNIEXPORT jboolean JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_randomScenario(JNIEnv *env, jobject thiz, jobject data, jlong licenceManagerPointer, jlong dataPointer, jlong servicePointer,
		jint min, jint max, jlong maxEventTime, jlong maxWaitTime) {
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_submitScenario(JNIEnv *env, jobject thiz, jobject data, jlong licenceManagerPointer, jlong dataPointer, jlong servicePointer,
		jintArray scenario, jlong maxEventTime, jlong maxWaitTime) {
	return JNI_FALSE;
}

JNIEXPORT jintArray JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_getRecordedMotion(JNIEnv *env, jobject thiz, jobject data, jlong licenceManagerPointer, jlong dataPointer, jlong servicePointer) {
	return (*env)->NewIntArray(env, 0);
}

JNIEXPORT jboolean JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_startRecordGender(JNIEnv *env, jobject thiz, jobject data, jlong dataPointer, jlong servicePointer) {
	Service *service = (Service *) (intptr_t) servicePointer;
	if (service != NULL) {
		service->recordingGender = 1;
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_stopRecordGender(JNIEnv *env, jobject thiz, jobject data, jlong dataPointer, jlong servicePointer) {
	Service *service = (Service *) (intptr_t) servicePointer;
	if (service != NULL) {
		service->recordingGender = 0;
	}
	return JNI_TRUE;
}

JNIEXPORT jintArray JNICALL Java_com_galtefen_facelytics_wrapper_WServiceNative_getRecordedGender(JNIEnv *env, jobject thiz, jobject data, jlong dataPointer, jlong servicePointer) {
	return (*env)->NewIntArray(env, 0);
}
