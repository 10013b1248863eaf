/*
 * Stand-in for librfid, the RFID reader behind com.android.RfidControll in 005 and 006 (one set
 * of JNI names serves both). It answers every command with an echo of the bytes sent.
 */
#include <jni.h>

static int open_reader;
static int power_state;

JNIEXPORT jint JNICALL Java_com_android_RfidControll_OpenComm(JNIEnv *env, jobject obj)
{
	open_reader = 1;
	return 0;
}

JNIEXPORT void JNICALL Java_com_android_RfidControll_CloseComm(JNIEnv *env, jobject obj)
{
	open_reader = 0;
}

/* Copies min(sendLen, recvMax) bytes of sendData into recvData and returns that count. */
JNIEXPORT jint JNICALL Java_com_android_RfidControll_SendAndReceive(JNIEnv *env, jobject obj, jint deviceAddress,
		jint cmd, jbyteArray sendData, jint sendLen, jbyteArray recvData, jint recvMax)
{
	if (!open_reader)
		return -1;
	jint len = sendLen < recvMax ? sendLen : recvMax;
	jbyte *bytes = (*env)->GetByteArrayElements(env, sendData, NULL);
	(*env)->SetByteArrayRegion(env, recvData, 0, len, bytes);
	(*env)->ReleaseByteArrayElements(env, sendData, bytes, JNI_ABORT);
	return len;
}

JNIEXPORT void JNICALL Java_com_android_RfidControll_SetPowerState(JNIEnv *env, jobject obj, jint state)
{
	power_state = state;
}
