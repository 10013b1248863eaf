/*
 * Stand-in for libnfc, the NFC module's serial line behind com.android.NFCDevice: a loopback.
 * What is written is read back; the mutex guards the kept bytes, since NFCDevice's read thread
 * and its caller use them at once.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int open_line;
static jbyte kept[4096];
static int kept_len;

JNIEXPORT jint JNICALL Java_com_android_NFCDevice_OpenComm(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	open_line = 1;
	kept_len = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT void JNICALL Java_com_android_NFCDevice_CloseComm(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	open_line = 0;
	kept_len = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_android_NFCDevice_write(JNIEnv *env, jobject obj, jbyteArray data)
{
	jint len = (*env)->GetArrayLength(env, data);
	pthread_mutex_lock(&lock);
	if (!open_line) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	if (len > (jint)sizeof(kept) - kept_len)
		len = sizeof(kept) - kept_len;
	(*env)->GetByteArrayRegion(env, data, 0, len, kept + kept_len);
	kept_len += len;
	pthread_mutex_unlock(&lock);
	return len;
}

/* Hands back the bytes written since the last read; with none it waits about 10 ms and gives 0. */
JNIEXPORT jint JNICALL Java_com_android_NFCDevice_read(JNIEnv *env, jobject obj, jbyteArray data)
{
	jint len;
	pthread_mutex_lock(&lock);
	if (!open_line) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	len = kept_len;
	if (len > (*env)->GetArrayLength(env, data))
		len = (*env)->GetArrayLength(env, data);
	(*env)->SetByteArrayRegion(env, data, 0, len, kept);
	memmove(kept, kept + len, kept_len - len);
	kept_len -= len;
	pthread_mutex_unlock(&lock);
	if (len == 0)
		usleep(10000);
	return len;
}
