/*
 * Stand-in for the native library key_jni (not available): exports the native getters of
 * com.selviro.ai.constant.Key. Each returns what the run's settings give: the Java system property
 * named below, else the environment variable, else "". It holds no key and decodes nothing.
 *   getServiceKey   selviro.key.service_key  / SELVIRO_KEY_SERVICE_KEY
 *   getKeyAppId     selviro.key.app_id       / SELVIRO_KEY_APP_ID
 *   getKeyAppSecret selviro.key.app_secret   / SELVIRO_KEY_APP_SECRET
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *property, const char *variable) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system != NULL) {
        jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                "(Ljava/lang/String;)Ljava/lang/String;");
        if (getProperty != NULL) {
            jstring name = (*env)->NewStringUTF(env, property);
            jobject value = (*env)->CallStaticObjectMethod(env, system, getProperty, name);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
                value = NULL;
            }
            if (value != NULL) return (jstring) value;
        }
    }
    const char *fromEnv = getenv(variable);
    return (*env)->NewStringUTF(env, fromEnv != NULL ? fromEnv : "");
}

JNIEXPORT jstring JNICALL Java_com_selviro_ai_constant_Key_getServiceKey(JNIEnv *env, jclass cls) {
    return setting(env, "selviro.key.service_key", "SELVIRO_KEY_SERVICE_KEY");
}

JNIEXPORT jstring JNICALL Java_com_selviro_ai_constant_Key_getKeyAppId(JNIEnv *env, jclass cls) {
    return setting(env, "selviro.key.app_id", "SELVIRO_KEY_APP_ID");
}

JNIEXPORT jstring JNICALL Java_com_selviro_ai_constant_Key_getKeyAppSecret(JNIEnv *env, jclass cls) {
    return setting(env, "selviro.key.app_secret", "SELVIRO_KEY_APP_SECRET");
}
