/*
 * A custom View draws an avatar clipped to a blob outline. The outline is scaled from the 36-unit
 * box by size, and the view fills it with a downloaded bitmap or with a solid colour and centred
 * initials, then can stroke a white border. Each setter stores its value and calls invalidate, and
 * onDraw rebuilds the path on every draw. Image URLs are fetched on an IO coroutine and the result
 * is handed back on the main thread. One Paint is shared by all render steps, so each step sets
 * the colour, style or shader it relies on.
 */
package com.zenvinix

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This tag is used for the log line written when an image download throws.
 */
const val TAG = "Alvovio Avatar"

class ZenviNixView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * A value of 0 means no shape has been chosen. getShapeNumber replaces it on the first draw
     * with a value derived from the initials and keeps that value. Changing the initials after
     * that draw does not change the shape.
     */
    private var shapeNumber: Int = 0
    private var initials: String = "AA"
    /**
     * This is the side length in pixels. It sets the measured width and height, the path scale,
     * the text size and the border width.
     */
    private var size: Float = 100f
    private var foregroundShapeColor: Int = Color.parseColor("#fcd7ff")
    private var backgroundShapeColor: Int = Color.BLACK
    private var initialsColor: Int = Color.parseColor("#203233")
    private var bordered: Boolean? = false
    /**
     * This holds the most recently requested URL. A finished download applies its bitmap only if
     * it still matches this value.
     */
    private var imageUrl: String? = null
    private var imageBitmap: Bitmap? = null

    // Constant values
    private val pathFontSize: Float = 1.3f
    private val textFont = "fonts/DMSans-Bold.ttf"
    /**
     * This is also a divisor, so stroke width is size / 5, which is 20 at a size of 100. The
     * stroke is drawn while clipped to the same path, so only its inner half shows, about 10
     * pixels.
     */
    private val borderedStrokeWidth: Float = 5f
    /**
     * Scale is size * 2.75 / 36. At a size of 100 the 36-unit box becomes 275 units, which is 2.75
     * times the measured side.
     */
    private val pathImageSizeValue = 2.75f
    private val baseVectorSize = 36f
    /**
     * This equals the number of shape cases in BlobShape. It is passed to Utils when a shape
     * number is derived.
     */
    private val totalShapeNumber = 12

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    /**
     * A null argument keeps the current number but still redraws. Setting 0 makes the next draw
     * derive a number again.
     */
    fun setShapeNumber(shapeNumber: Int?) {
        if (shapeNumber != null) {
            this.shapeNumber = shapeNumber
        }
        invalidate()
    }

    private fun getShapeNumber(): Int {
        if (shapeNumber == 0) {
            shapeNumber = Utils.getPermanentNumberForValue(initials, totalShapeNumber)
        }
        return shapeNumber
    }

    /**
     * A size of zero or less is ignored, and the view is not redrawn.
     */
    fun setSize(size: Float) {
        if (size > 0) {
            this.size = size
            invalidate()
        }
    }

    /**
     * Color.parseColor throws on a string it cannot parse, so invalidate is not reached in that
     * case. The same applies to the other colour setters.
     */
    fun setForegroundShapeColor(color: String?) {
        if (color != null) {
            this.foregroundShapeColor = Color.parseColor(color)
        }
        invalidate()
    }

    fun setBackgroundShapeColor(color: String?) {
        if (color != null) {
            this.backgroundShapeColor = Color.parseColor(color)
        }
        invalidate()
    }

    fun setInitialsColor(color: String?) {
        if (color != null) {
            this.initialsColor = Color.parseColor(color)
        }
        invalidate()
    }

    fun setInitials(initials: String?) {
        if (initials != null) {
            this.initials = initials
        }
        invalidate()
    }

    /**
     * The URL is stored before the download starts, so a later call or a null call makes the
     * pending result stale. If decodeStream returns null, imageBitmap becomes null and the
     * initials avatar is drawn. Exceptions are only logged.
     */
    fun setImageUrl(url: String?) {
        imageUrl = url
        if (url != null) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                    // imageBitmap is read in onDraw, so it is assigned and invalidated on the main
                    // thread, unless the URL has since changed or been cleared.
                    withContext(Dispatchers.Main) {
                        if (imageUrl == url) {
                            imageBitmap = bitmap
                            invalidate()
                        }
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "Cannot download an image")
                    e.printStackTrace()
                }
            }
        } else {
            imageBitmap = null
            invalidate()
        }
    }

    fun setBordered(isBordered: Boolean) {
        bordered = isBordered
        invalidate()
    }

    // Getters
    private fun getStrokeWidth(): Float {
        return size / borderedStrokeWidth
    }

    private fun getScale(): Float {
        return size * pathImageSizeValue / baseVectorSize
    }

    // Lifecycle Methods
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        renderAvatar(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's measure specs are ignored, and the view always asks for a size by size
        // square.
        setMeasuredDimension(this.size.toInt(), this.size.toInt())
    }

    // Rendering Methods
    private fun renderAvatar(canvas: Canvas) {
        val shapeNumber = getShapeNumber()
        // A fresh path is built and scaled on each draw. That is why scaleBlobShape can transform
        // it in place.
        val path = BlobShape.generateBlobShapePath(shapeNumber)
        scaleBlobShape(path)
        // The save/restore pair keeps the path clip from carrying into later drawing on the shared
        // canvas.
        canvas.save()
        canvas.clipPath(path)

        if (imageBitmap != null) {
            renderImageWithUrl(canvas, path)
        } else {
            renderEmptyAvatar(canvas, path)
        }

        // The border is drawn last so it sits on top of the image or fill, and it is still inside
        // the clip.
        if (bordered == true) {
            renderBorder(canvas, path)
        }
        canvas.restore()
    }

    private fun scaleBlobShape(path: Path) {
        val scale = getScale()
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        path.transform(matrix)
    }

    private fun renderEmptyAvatar(canvas: Canvas, path: Path) {
        paint.color = foregroundShapeColor
        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)

        paint.color = initialsColor
        paint.textSize = this.size / pathFontSize
        paint.textAlign = Paint.Align.CENTER

        // The typeface is loaded from assets on every draw of the initials.
        paint.setTypeface(Typeface.createFromAsset(context.assets, textFont))

        val bounds = Rect()
        paint.getTextBounds(initials, 0, initials.length, bounds)
        val textHeight = bounds.height()
        // The text is centred horizontally by Align.CENTER. Vertically, the baseline is placed at
        // the canvas centre plus half the text-bound height. With a canvas height of 100 and a
        // bound height of 50, the baseline lands at 75. The text is centred on the canvas, not on
        // the path.
        canvas.drawText(
                initials, canvas.width / 2f, canvas.height / 2f + textHeight / 2f, paint
        )
    }

    private fun renderImageWithUrl(canvas: Canvas, path: Path) {
        val shader = BitmapShader(imageBitmap!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        // The smaller ratio fits the whole image inside the canvas. For example, a 200x400 bitmap
        // on a 100x100 canvas gives min(0.5, 0.25) = 0.25, so the image becomes 50x100 and REPEAT
        // tiles it across the width.
        val scale = Math.min(canvas.width / imageBitmap!!.width.toFloat(), canvas.height / imageBitmap!!.height.toFloat())
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        shader.setLocalMatrix(matrix)
        paint.shader = shader
        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)
        // The shader is cleared so that a later border stroke on the shared paint is not textured
        // with the image.
        paint.shader = null
    }

    private fun renderBorder(canvas: Canvas, path: Path) {
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = getStrokeWidth()
        canvas.drawPath(path, paint)
    }
}
