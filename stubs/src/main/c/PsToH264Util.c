/*
 * libPsToH264Util, behind com.android.PsToH264Util.setPsToH264: takes the raw H.264 out of an
 * MPEG-2 program stream (PS). It walks the start codes (00 00 01 xx) of the input, skips pack
 * headers, system headers, program stream maps and non-video PES packets, and joins the payloads
 * of the video PES packets (stream ids 0xE0 to 0xEF), which it hands to the callback once.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL Java_com_android_PsToH264Util_setPsToH264(JNIEnv *env, jobject obj, jbyteArray frameByte,
		jint frameBySize, jobject callback)
{
	jint size = (*env)->GetArrayLength(env, frameByte);
	if (frameBySize < size)
		size = frameBySize;
	if (size <= 0)
		return;
	unsigned char *ps = malloc(size);
	unsigned char *h264 = malloc(size);
	jint pos = 0, len = 0;
	(*env)->GetByteArrayRegion(env, frameByte, 0, size, (jbyte *)ps);
	while (pos + 4 <= size) {
		if (ps[pos] != 0 || ps[pos + 1] != 0 || ps[pos + 2] != 1) {
			pos++;
			continue;
		}
		unsigned char id = ps[pos + 3];
		if (id == 0xBA) {
			/* pack header: 14 bytes and the stuffing count in the low 3 bits of byte 13 */
			if (pos + 14 > size)
				break;
			pos += 14 + (ps[pos + 13] & 0x07);
		} else if (id < 0xBB) {
			/* end code or no stream id: nothing to skip by length */
			pos += 4;
		} else {
			if (pos + 6 > size)
				break;
			jint end = pos + 6 + ((ps[pos + 4] << 8) | ps[pos + 5]);
			if (end > size)
				end = size;
			if (id >= 0xE0 && id <= 0xEF && pos + 9 <= end) {
				jint start = pos + 9 + ps[pos + 8];
				if (start < end) {
					memcpy(h264 + len, ps + start, end - start);
					len += end - start;
				}
			}
			pos = end;
		}
	}
	if (len > 0) {
		jbyteArray bytes = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, bytes, 0, len, (jbyte *)h264);
		jmethodID result = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "callback", "([BI)V");
		(*env)->CallVoidMethod(env, callback, result, bytes, len);
	}
	free(ps);
	free(h264);
}
