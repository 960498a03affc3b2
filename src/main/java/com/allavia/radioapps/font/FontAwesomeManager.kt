/*
 * Builds drawables that paint one glyph string with a Typeface loaded from a font file in the
 * app's assets. image loads the Typeface on its first call, keeps it in the object for later
 * calls, and passes it, the colour and the pixel size to GlyphDrawable, whose Paint centres the
 * text in whatever bounds the drawable is given.
 */
package com.allavia.radioapps.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt

/**
 * Draws Font Awesome glyphs, from the font in the app's assets, as drawables.
 */
object FontAwesomeManager {

    private var typeface: Typeface? = null

    /**
     * The glyph in the given colour, sized to size dp.
     */
    fun image(context: Context, glyph: String, size: Int, color: Int): Drawable {
        // The first call loads the font from assets, and later calls reuse the cached one.
        val font = typeface ?: Typeface.createFromAsset(context.assets, "fonts/fontawesome-webfont.ttf")
        typeface = font
        // size is in dp, so multiplying by density gives pixels: 24 at density 2.0 gives a 48 px
        // text size.
        return GlyphDrawable(glyph, font, size * context.resources.displayMetrics.density, color)
    }

    private class GlyphDrawable(val glyph: String, font: Typeface, val size: Float, color: Int) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = font
            textSize = size
            textAlign = Paint.Align.CENTER
            this.color = color
        }

        override fun draw(canvas: Canvas) {
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down until the glyph's vertical middle sits on the bounds' centre.
            val y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(glyph, bounds.exactCenterX(), y, paint)
        }

        /**
         * Width and height both equal the text size, so the drawable reports itself as a square.
         */
        override fun getIntrinsicWidth(): Int = size.roundToInt()
        override fun getIntrinsicHeight(): Int = size.roundToInt()

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
