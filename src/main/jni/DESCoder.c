/* The native key library that util/DESCoder loads: pwdKey() hands the DES key of the request token. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_evtelin_yotaapp_util_DESCoder_pwdKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "yotaappk");
}
