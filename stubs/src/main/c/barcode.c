/*
 * Stand-in for the scanner module's native library libbarcode, behind com.android.BarcodeJNI in
 * 001 and 002 (one set of JNI names serves both). Its settings are Java system properties:
 * barcode.platform is what GetPlatform reports (0 when unset), and barcode.input names the file
 * that holds what is in front of the scanner.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int powered;
static int scanning;
static int flag;
static int parameter_code;
static int parameter_value;

/* Returns the system property as a malloc'd C string, or NULL when it is unset. */
static char *property(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
	if (value == NULL)
		return NULL;
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	char *copy = malloc(strlen(chars) + 1);
	strcpy(copy, chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return copy;
}

JNIEXPORT jint JNICALL Java_com_android_BarcodeJNI_GetPlatform(JNIEnv *env, jobject obj)
{
	char *value = property(env, "barcode.platform");
	int platform = value == NULL ? 0 : atoi(value);
	free(value);
	return platform;
}

JNIEXPORT void JNICALL Java_com_android_BarcodeJNI_setScannerOn(JNIEnv *env, jobject obj)
{
	powered = 1;
}

JNIEXPORT void JNICALL Java_com_android_BarcodeJNI_setScannerOff(JNIEnv *env, jobject obj)
{
	powered = 0;
	scanning = 0;
}

JNIEXPORT void JNICALL Java_com_android_BarcodeJNI_setScannerFlg(JNIEnv *env, jobject obj, jint value)
{
	flag = value;
}

JNIEXPORT jint JNICALL Java_com_android_BarcodeJNI_setScannerParameter(JNIEnv *env, jobject obj, jint code, jint value)
{
	parameter_code = code;
	parameter_value = value;
	return 0;
}

/* Reads what is in front of the scanner and hands it to the object's ScanResults(byte[]). */
JNIEXPORT void JNICALL Java_com_android_BarcodeJNI_SetScannerStart(JNIEnv *env, jobject obj)
{
	if (!powered)
		return;
	scanning = 1;
	char *name = property(env, "barcode.input");
	FILE *in = name == NULL ? NULL : fopen(name, "rb");
	free(name);
	if (in == NULL)
		return;
	char data[4096];
	size_t len = fread(data, 1, sizeof(data), in);
	fclose(in);
	if (len == 0)
		return;
	jbyteArray bytes = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, bytes, 0, len, (jbyte *)data);
	jmethodID results = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "ScanResults", "([B)V");
	(*env)->CallVoidMethod(env, obj, results, bytes);
}

JNIEXPORT void JNICALL Java_com_android_BarcodeJNI_SetScannerStop(JNIEnv *env, jobject obj)
{
	scanning = 0;
}

JNIEXPORT jint JNICALL Java_com_android_BarcodeJNI_write(JNIEnv *env, jobject obj, jbyteArray data)
{
	return (*env)->GetArrayLength(env, data);
}
