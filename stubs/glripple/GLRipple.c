/* Stand-in for the native ripple renderer libGLRipple: the same JNI entry points as
   com.elterio.mprp.GLRippleLib, drawing nothing. drawFrame answers 0, "no ripple animating". */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_elterio_mprp_GLRippleLib_drawFrame(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_elterio_mprp_GLRippleLib_init(JNIEnv *env, jclass cls, jint w, jint h,
        jfloat rippleSize, jint elements, jobject texture) {
}

JNIEXPORT void JNICALL Java_com_elterio_mprp_GLRippleLib_initiateRippleAtLocation(JNIEnv *env, jclass cls,
        jfloat x, jfloat y) {
}
