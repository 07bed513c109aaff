/*
 * Fills the view background with a repeating watermark. setWatermark draws the text along a
 * diagonal onto a transparent 360×360 bitmap, then wraps it in a BitmapDrawable tiled in both
 * directions so it repeats across the view.
 */
package com.priberix.dmallos.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

class WatermarkView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {


    private fun getWatermarkDrawable(
        text: String?,
        alpha: Float?,
        size: Float?,
        color: String?
    ): BitmapDrawable {
        val bitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        val paint = Paint()
        if (TextUtils.isEmpty(color)) {
            paint.color = Color.GRAY
        }
        // Any string parseColor rejects, including null or empty, leaves the paint gray.
        try {
            paint.color = Color.parseColor(color)
        } catch (ex: Exception) {
            paint.color = Color.GRAY
        }
        // alpha and size must be non-null. alpha is a 0–1 fraction scaled to 0–255, so 0.3 gives
        // 76.
        paint.alpha = (255 * alpha!!).toInt()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.LEFT
        paint.textSize = size!!
        val path = Path()
        path.moveTo(30f, 30f)
        path.lineTo(300f, 300f)
        text?.let {
            // Text sits 30 pixels off the (30,30)–(300,300) diagonal; null text leaves a blank
            // tile.
            canvas.drawTextOnPath(it, path, 0f, 30f, paint)
        }
        val drawable = BitmapDrawable(context.resources, bitmap)
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        drawable.setDither(true)
        return drawable
    }

    fun setWatermark(text: String?, alpha: Float?, size: Float?, color: String?) {
        background = getWatermarkDrawable(text, alpha, size, color)
    }
}
