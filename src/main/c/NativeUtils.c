/*
 * Stack blur for NativeUtils.stackBlurBitmap: every channel of each ARGB pixel becomes the
 * average of its neighbours within the radius, weighted as a stack (r + 1 for the pixel itself,
 * falling by one per step away), first along the rows and then along the columns. Edge pixels
 * repeat beyond the border. The pixels are read and written through Bitmap.getPixels and
 * Bitmap.setPixels, so the same code runs wherever the Bitmap class does.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static void blur_line(const jint *src, jint *dst, int count, int stride, int radius) {
    long divisor = (long) (radius + 1) * (radius + 1);
    for (int i = 0; i < count; i++) {
        long sum[4] = {0, 0, 0, 0};
        for (int k = -radius; k <= radius; k++) {
            int j = i + k;
            if (j < 0) j = 0;
            if (j >= count) j = count - 1;
            unsigned int pixel = (unsigned int) src[j * stride];
            long weight = radius + 1 - (k < 0 ? -k : k);
            for (int c = 0; c < 4; c++) {
                sum[c] += weight * ((pixel >> (c * 8)) & 0xff);
            }
        }
        unsigned int out = 0;
        for (int c = 0; c < 4; c++) {
            out |= (unsigned int) ((sum[c] + divisor / 2) / divisor) << (c * 8);
        }
        dst[i * stride] = (jint) out;
    }
}

JNIEXPORT void JNICALL
Java_com_cyvilix_gamemn02_googlesettingsshortcut_utils_NativeUtils_stackBlurBitmap(
        JNIEnv *env, jclass clazz, jobject bitmap, jint radius) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint width = (*env)->CallIntMethod(env, bitmap,
            (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap,
            (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    if (radius < 1 || width <= 0 || height <= 0) return;

    jsize size = width * height;
    jintArray array = (*env)->NewIntArray(env, size);
    if (array == NULL) return;
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) return;

    jint *pixels = malloc(sizeof(jint) * size);
    jint *pass = malloc(sizeof(jint) * size);
    if (pixels == NULL || pass == NULL) {
        free(pixels);
        free(pass);
        return;
    }
    (*env)->GetIntArrayRegion(env, array, 0, size, pixels);
    for (int y = 0; y < height; y++) {
        blur_line(pixels + y * width, pass + y * width, width, 1, radius);
    }
    for (int x = 0; x < width; x++) {
        blur_line(pass + x, pixels + x, height, width, radius);
    }
    (*env)->SetIntArrayRegion(env, array, 0, size, pixels);
    free(pixels);
    free(pass);

    (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, width, 0, 0, width, height);
}
