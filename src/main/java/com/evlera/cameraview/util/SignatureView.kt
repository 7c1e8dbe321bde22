package com.evlera.cameraview.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import kotlin.math.abs
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class SignatureView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var bitmapPaint: Paint? = null
    private var width: Double? = null

    var touchable = false
    private var bitmap: Bitmap? = null
    private var cacheCanvas: Canvas? = null


    private var path: Path? = null
    private var paint: Paint? = null
    private var paintColor = Color.BLACK
    private var paintWidth = 12f

    private var lastX = 0f
    private var lastY = 0f

    init {
        initView()
    }

    /**
     * scaleSize 이미지 리사이즈
     * mat 원본 이미지
     * @return 리사이즈 이미지 사이즈
     */
    private fun scaleSize(mat: Mat): Size {

        // 너비(number): 사용자가 지정한 서명 너비
        // 서명 너비를 기존 이미지와 리사이즈 비율을 곱해 크기 조정
        val resizeFactor = mat.height()/mat.width().toDouble()
        val newWidth = width!!
        val newHeight = width!! * resizeFactor

        return Size(newWidth,newHeight)
    }
    /**
     * clearPath canvas 초기화
     */
    private fun clearPath() {
        path?.reset()
        invalidate()
    }
    /**
     * adaptiveThreshold 이미지 이진화
     * mat 원본 이미지
     * @return mat 흑백 이미지
     */
    private fun adaptiveThreshold(mat: Mat): Mat {
        val result = Mat() // 원본 이미지와 동일한 사이즈, 타입

        Imgproc.adaptiveThreshold(
            mat, // 원본 이미지
            result, // 결과 이미지
            255.0, // 임계값과 비교한 결과로 나오는 픽셀의 값
            // 적용방법 (adaptiveMethod) : 이웃 픽셀의 평균에서 상수를 빼서 임계값으로 쓰는 방법
            Imgproc.ADAPTIVE_THRESH_MEAN_C,
            // 임계값 방법 (반전 이진화)
            Imgproc.THRESH_BINARY_INV,
            // 픽셀의 임계값을 결졍하는 데 사용할 이웃 픽셀의 크기
            11,
            // 알고리즘 적용시 주변픽셀의 평균을 뺄 상수
            // 마이너스 값이 될 수 있으며, 12는 주변픽셀의 평균에서 12를 뺀다는 의미
            12.0)
        return result
    }
    /**
     * captureView view를 Bitmap로 변환
     * mView 서명 뷰
     * @return bitmap 변환된 이미지
     */
    private fun captureView(mView: View): Bitmap {
        var mBitmap = Bitmap.createBitmap(mView.width, mView.height, Bitmap.Config.ARGB_8888)
        var mCanvas = Canvas(mBitmap)
        // The view background is transparent. The white fill makes empty areas read as white for
        // the threshold and for the white-to-transparent tint.
        mBitmap.eraseColor(Color.WHITE)
        mCanvas.drawRGB(255, 255, 255)
        mView.draw(mCanvas)
        return mBitmap
    }
    /**
     * toGray 그레이 스케일 이미지 변환 매트릭스
     * mat 원본 이미지
     * @return mat 흑백 이미지
     */
    private fun toGray(mat: Mat): Mat {
        val result = Mat()
        result.create(mat.rows(), mat.cols(), CvType.CV_8UC1) // grayscale 이미지로 변환하기 위한 빈 매트릭스 생성
        //흑백 변환 (원본이미지, 기본 color, 변환방식)
        Imgproc.cvtColor(mat, result, Imgproc.COLOR_RGB2GRAY)
        return result
    }
    /**
     * bitmapToMat 변환 함수
     * bitmap 변환할 원본 이미지
     * @return mat 변환된 OpenCV 이미지
     */
    private fun bitmapToMat(bitmap: Bitmap): Mat {
        val result = Mat()
        // Works on a mutable ARGB_8888 copy, so the source bitmap is not altered.
        val convertBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        Utils.bitmapToMat(convertBmp, result)
        return result
    }
    /**
     * subMat 이미지 자르는 함수
     * mat 원본 이미지
     * @roi rect 자르는 사각형 위치
     * @return mat 자른 이미지
     */
    private fun subMat(mat: Mat, rect: Rect): Mat {
        return Mat(mat, rect)
    }
    /**
     * initView 서명 화면 초기화
     */
    private fun initView() {
        bitmapPaint = Paint(Paint.DITHER_FLAG)
        path = Path()
        paint = Paint().apply {
            isAntiAlias = true
            color = paintColor
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = paintWidth
        }
        setBackgroundColor(
            ResourcesCompat.getColor(context.resources, android.R.color.transparent, null)
        )
    }

    private fun touchMove(x: Float, y: Float) {
        val dx = abs(x - lastX)
        val dy = abs(y - lastY)

        // Moves under 5 px on both axes are dropped, and lastX/lastY stay put. Jitter then adds no
        // tiny segments.
        if (dx >= 5 || dy >= 5) {
            // The midpoint of the last accepted point and the new point is the curve end, and the
            // last point is the control point. This smooths the stroke. From (0,0) to (10,4), the
            // curve ends at (5,2).
            path?.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            lastX = x
            lastY = y
        }
    }

    private fun tintBitmap(bitmap: Bitmap): Bitmap {
        val imgWidth = bitmap.width
        val imgHeight = bitmap.height
        val pixelsSize = imgWidth * imgHeight
        val pixels = IntArray(pixelsSize)
        bitmap.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight)

        if (pixelsSize > 0) {
            for (pixelsIndex in 0 until pixelsSize) {
                // Only exact opaque white becomes transparent. Every other pixel, including
                // anti-aliased grey edges, takes the full paint color.
                if (pixels[pixelsIndex] == Color.WHITE) pixels[pixelsIndex] = Color.TRANSPARENT
                else pixels[pixelsIndex] = paint?.color!!
            }
        }

        val outputBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888)
        outputBitmap.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight)
        return outputBitmap
    }

    private fun touchDown(x: Float, y: Float) {
        path?.moveTo(x, y)
        lastX = x
        lastY = y
    }

    private fun touchUp() {
        // Closes the stroke at the last accepted point. The final half-segment after the last
        // midpoint would otherwise be missing.
        path?.lineTo(lastX, lastY)
    }

    fun exportSignature(drawBounds: Boolean): Bitmap? {
        return if (hasSignature()) {

            // OpenCV must be loaded before any Mat is created below.
            OpenCVLoader.initDebug()

            // 원본 이미지
            var tempBitmap = captureView(this)
            // MAT 변환
            var originMat = bitmapToMat(tempBitmap)

            // 흑백 변환
            var grayMat = toGray(originMat)
            // 이진화(배경 text 선명하게)
            var binaryMat = adaptiveThreshold(grayMat)

            // contour 추출
            val contours: MutableList<MatOfPoint> = ArrayList()
            // RETR_EXTERNAL keeps only outer contours, so the holes inside letters add no extra
            // boxes.
            val hierarchy = Mat()
            Imgproc.findContours(binaryMat, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE)

            if(drawBounds) {
                Imgproc.drawContours(originMat, contours, -1, Scalar(255.0, 255.0, 0.0), 3)
            }

            val rectList: MutableList<Rect> = mutableListOf()

            // ROI 영역 설정
            for (contour in contours) {
                val rect = Imgproc.boundingRect(contour)
                rectList.add(rect)

                if(drawBounds) {
                    // draw the rectangle as a green line on the original image
                    val startPoint = Point(rect.x.toDouble(), rect.y.toDouble())
                    val endPoint = Point(rect.x.toDouble() + rect.width, rect.y.toDouble() + rect.height)
                    Imgproc.rectangle(originMat, startPoint, endPoint, Scalar(0.0, 255.0, 0.0), 2)
                }
            }

            val points = mutableListOf<Point>()
            // 모든 사각형의 X,Y 위치 추출
            for (rect in rectList) {
                val point1 = Point(rect.x.toDouble(), rect.y.toDouble())
                val point2 = Point(rect.x.toDouble() + rect.width, rect.y.toDouble())
                val point3 = Point(rect.x.toDouble(), rect.y.toDouble() + rect.height)
                val point4 = Point(rect.x.toDouble() + rect.width, rect.y.toDouble() + rect.height)
                points.add(point1)
                points.add(point2)
                points.add(point3)
                points.add(point4)
            }

            val x = mutableListOf<Double>()
            val y = mutableListOf<Double>()

            for(point in points) {
                x.add(point.x)
                y.add(point.y)
            }
            // 시작 좌표
            val sx = x.minOrNull()!!.toInt()
            val sy = y.minOrNull()!!.toInt()

            // These are the width and height of the box around all contour rectangles, not end
            // coordinates. Take rects (10,20,w30,h40) and (50,5,w10,h10). Then sx=10, sy=5,
            // ex=60-10=50 and ey=60-5=55.
            val ex = x.maxOrNull()!!.toInt() - x.minOrNull()!!.toInt()
            val ey = y.maxOrNull()!!.toInt() - y.minOrNull()!!.toInt()

            val rect = Rect(sx,sy, ex, ey)

            if(drawBounds) {
                // show signature bounds
                // draw the rectangle as a green line on the original image
                val startPoint = Point(rect.x.toDouble(), rect.y.toDouble())
                val endPoint = Point(rect.x.toDouble() + rect.width, rect.y.toDouble() + rect.height)
                Imgproc.rectangle(originMat, startPoint, endPoint, Scalar(0.0, 255.0, 0.0), 2)
            }
            val startPoint = Point(rect.x.toDouble(), rect.y.toDouble())
            val endPoint = Point(rect.x.toDouble() + rect.width, rect.y.toDouble() + rect.height)
            // ROI set
            var signatureMat = subMat(originMat, Rect(startPoint, endPoint))

            // 서명 Resize
            if(width != null) {
                var currentWidth = signatureMat.width()

                // A signature is only ever shrunk to the set width, never enlarged.
                if(currentWidth>width!!) {
                    Imgproc.resize(signatureMat, signatureMat, scaleSize(signatureMat))
                }

            }

            // change bitmap color
            var outputBitmap = Bitmap.createBitmap(
                signatureMat.cols(),
                signatureMat.rows(),
                Bitmap.Config.ARGB_8888
            )

            outputBitmap.eraseColor(Color.WHITE)
            outputBitmap.setHasAlpha(false)
            Utils.matToBitmap(signatureMat, outputBitmap)
            // The native matrices are freed once the bitmap holds the signature.
            listOf(originMat, grayMat, binaryMat, hierarchy, signatureMat).forEach { it.release() }
            contours.forEach { it.release() }

            // With drawBounds the untinted image is returned, so the outlines stay visible.
            if (drawBounds) outputBitmap else tintBitmap(outputBitmap)
        } else {
            null
        }
    }

    fun hasSignature(): Boolean {
        // A path is empty again after clear() resets it.
        return !path?.isEmpty!!
    }

    fun clear() {
        clearPath()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (path != null && paint != null) {
            // bitmap is created in onSizeChanged and is drawn under the live path.
            canvas.drawBitmap(bitmap!!, 0F, 0F, bitmapPaint)
            canvas.drawPath(path!!, paint!!)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        cacheCanvas = Canvas(bitmap!!)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchable) {
            val touchX = event.x
            val touchY = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDown(touchX, touchY)
                    invalidate()
                }

                MotionEvent.ACTION_MOVE -> {
                    touchMove(touchX, touchY)
                    invalidate()
                }

                MotionEvent.ACTION_UP -> {
                    touchUp()
                    invalidate()
                }
            }
        }
        // Returning false while not touchable leaves the gesture to the parent and stops further
        // events for it.
        return touchable
    }



    fun setPaintColor(@ColorInt color: Int) {
        this.paintColor = color
        paint?.color = paintColor
        invalidate()
    }

    fun setPaintWidthDp(paintWidth: Float) {
        this.paintWidth = paintWidth
        paint?.strokeWidth = this.paintWidth
        invalidate()
    }

    fun setWidth(width: Double) {
        // This is the maximum export width in pixels, used by scaleSize.
        this.width = width
    }

    fun setPathColor(@ColorInt pathColor: Int) {
        paint?.color = pathColor
    }
    companion object {

    }

}
