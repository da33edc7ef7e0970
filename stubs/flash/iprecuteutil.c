/*
 * Stand-in for the box's native library libiprecuteutil: the one member the app calls,
 * Sample.Flash.flashNative.flashcheck(). This machine has no such flash, so the check always
 * answers non-zero (not the maker's box) and nothing passes it.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_Sample_Flash_flashNative_flashcheck(JNIEnv *env, jobject self)
{
    return -1;
}
