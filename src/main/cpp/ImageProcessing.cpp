// libImageProcessing: the page detection and warping behind PicturePreviewActivity's native
// methods, with OpenCV. Pixels cross JNI through android.graphics.Bitmap's Java methods
// (getPixels, createBitmap), as ARGB ints.
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <algorithm>
#include <vector>

namespace {

// The bitmap's pixels as an 8-bit BGRA matrix.
cv::Mat toMat(JNIEnv *env, jobject bitmap) {
    jclass bitmapClass = env->GetObjectClass(bitmap);
    jint width = env->CallIntMethod(bitmap, env->GetMethodID(bitmapClass, "getWidth", "()I"));
    jint height = env->CallIntMethod(bitmap, env->GetMethodID(bitmapClass, "getHeight", "()I"));
    jintArray pixels = env->NewIntArray(width * height);
    env->CallVoidMethod(bitmap, env->GetMethodID(bitmapClass, "getPixels", "([IIIIIII)V"),
                        pixels, 0, width, 0, 0, width, height);
    cv::Mat mat(height, width, CV_8UC4);
    env->GetIntArrayRegion(pixels, 0, width * height, reinterpret_cast<jint *>(mat.data));
    env->DeleteLocalRef(pixels);
    return mat;  // an ARGB int in memory is B, G, R, A on little-endian machines
}

// A new ARGB_8888 bitmap with the matrix's BGRA pixels.
jobject toBitmap(JNIEnv *env, const cv::Mat &mat) {
    cv::Mat pixelsMat = mat.isContinuous() ? mat : mat.clone();
    jint count = pixelsMat.rows * pixelsMat.cols;
    jintArray pixels = env->NewIntArray(count);
    env->SetIntArrayRegion(pixels, 0, count, reinterpret_cast<const jint *>(pixelsMat.data));
    jclass configClass = env->FindClass("android/graphics/Bitmap$Config");
    jobject argb = env->GetStaticObjectField(
        configClass, env->GetStaticFieldID(configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jclass bitmapClass = env->FindClass("android/graphics/Bitmap");
    jmethodID create = env->GetStaticMethodID(
        bitmapClass, "createBitmap", "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    jobject bitmap = env->CallStaticObjectMethod(bitmapClass, create, pixels, pixelsMat.cols, pixelsMat.rows, argb);
    env->DeleteLocalRef(pixels);
    return bitmap;
}

// The largest convex four-cornered outline in the picture, or nothing.
std::vector<cv::Point> findPage(const cv::Mat &bgra) {
    cv::Mat grey, edges;
    cv::cvtColor(bgra, grey, cv::COLOR_BGRA2GRAY);
    cv::GaussianBlur(grey, grey, cv::Size(5, 5), 0);
    cv::Canny(grey, edges, 50, 150);
    cv::dilate(edges, edges, cv::Mat(), cv::Point(-1, -1), 2);
    std::vector<std::vector<cv::Point>> contours;
    cv::findContours(edges, contours, cv::RETR_LIST, cv::CHAIN_APPROX_SIMPLE);
    double minArea = bgra.rows * bgra.cols / 10.0;
    double bestArea = 0;
    std::vector<cv::Point> best;
    for (const auto &contour : contours) {
        std::vector<cv::Point> polygon;
        cv::approxPolyDP(contour, polygon, 0.02 * cv::arcLength(contour, true), true);
        double area = std::fabs(cv::contourArea(polygon));
        if (polygon.size() == 4 && cv::isContourConvex(polygon) && area > minArea && area > bestArea) {
            bestArea = area;
            best = polygon;
        }
    }
    return best;
}

jobject rotate(JNIEnv *env, jobject bitmap, int code) {
    cv::Mat turned;
    cv::rotate(toMat(env, bitmap), turned, code);
    return toBitmap(env, turned);
}

}  // namespace

extern "C" {

// Four x values then four y values of the page's corners, or eight zeros when no page is found.
JNIEXPORT jfloatArray JNICALL
Java_com_evlera_cameraview_demo_PicturePreviewActivity_getPoints(JNIEnv *env, jobject, jobject bitmap) {
    std::vector<cv::Point> page = findPage(toMat(env, bitmap));
    jfloat values[8] = {0, 0, 0, 0, 0, 0, 0, 0};
    for (size_t i = 0; i < page.size(); i++) {
        values[i] = static_cast<jfloat>(page[i].x);
        values[i + 4] = static_cast<jfloat>(page[i].y);
    }
    jfloatArray result = env->NewFloatArray(8);
    env->SetFloatArrayRegion(result, 0, 8, values);
    return result;
}

// Warps the quad top-left (x1, y1), top-right (x2, y2), bottom-left (x3, y3), bottom-right (x4, y4)
// to an upright rectangle as wide and as tall as its longer sides.
JNIEXPORT jobject JNICALL
Java_com_evlera_cameraview_demo_PicturePreviewActivity_getScannedBitmap(
    JNIEnv *env, jobject, jobject bitmap, jfloat x1, jfloat y1, jfloat x2, jfloat y2,
    jfloat x3, jfloat y3, jfloat x4, jfloat y4) {
    cv::Point2f tl(x1, y1), tr(x2, y2), bl(x3, y3), br(x4, y4);
    float width = std::max(cv::norm(tr - tl), cv::norm(br - bl));
    float height = std::max(cv::norm(bl - tl), cv::norm(br - tr));
    int w = std::max(1, static_cast<int>(width + 0.5f));
    int h = std::max(1, static_cast<int>(height + 0.5f));
    cv::Point2f from[] = {tl, tr, bl, br};
    cv::Point2f to[] = {{0, 0}, {static_cast<float>(w - 1), 0}, {0, static_cast<float>(h - 1)},
                        {static_cast<float>(w - 1), static_cast<float>(h - 1)}};
    cv::Mat warped;
    cv::warpPerspective(toMat(env, bitmap), warped, cv::getPerspectiveTransform(from, to), cv::Size(w, h));
    return toBitmap(env, warped);
}

// Turns the bitmap by 90 degrees anticlockwise.
JNIEXPORT jobject JNICALL
Java_com_evlera_cameraview_demo_PicturePreviewActivity_getFlipLeftBitmap(JNIEnv *env, jobject, jobject bitmap) {
    return rotate(env, bitmap, cv::ROTATE_90_COUNTERCLOCKWISE);
}

// Turns the bitmap by 90 degrees clockwise.
JNIEXPORT jobject JNICALL
Java_com_evlera_cameraview_demo_PicturePreviewActivity_getFlipRightBitmap(JNIEnv *env, jobject, jobject bitmap) {
    return rotate(env, bitmap, cv::ROTATE_90_CLOCKWISE);
}

}
