/*
 * Renders a run of text as a pill-shaped badge centered on the surrounding line. getSize and draw
 * use the same width and center calculations, so the reported size matches what is drawn. getSize
 * also widens the line's font metrics so the badge fits vertically.
 */
package com.swmansion.enriched.markdown.spans

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.text.style.ReplacementSpan
import com.swmansion.enriched.markdown.renderer.BlockStyle
import com.swmansion.enriched.markdown.styles.CitationBadgeStyle
import com.swmansion.enriched.markdown.utils.text.extensions.applyBlockStyleFont
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class CitationBadgeSpan(
  private val style: CitationBadgeStyle,
  private val context: Context,
) : ReplacementSpan() {
  /**
   * These bounds are reused on every draw call instead of being reallocated.
   */
  private val rect = RectF()
  private val labelBounds = Rect()

  override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
    val textPaint = createTextPaint(paint)
    val width = badgeWidth(textPaint, text, start, end)

    // When metrics are supplied, they are only ever widened, so a badge taller than the text makes
    // the line taller.
    if (fm != null) {
      val centerOffset = centerOffset(paint)

      // Top is truncated and bottom rounded up. For example, centerOffset -5 with size 20 gives
      // top -15 and bottom 5.
      val top = (centerOffset - style.size / 2f).toInt()
      val bottom = ceil(centerOffset + style.size / 2f).toInt()

      fm.ascent = min(fm.ascent, top)
      fm.top = min(fm.top, top)
      fm.descent = max(fm.descent, bottom)
      fm.bottom = max(fm.bottom, bottom)
    }

    return ceil(width).toInt()
  }

  override fun draw(
    canvas: Canvas,
    text: CharSequence,
    start: Int,
    end: Int,
    x: Float,
    top: Int,
    y: Int,
    bottom: Int,
    paint: Paint,
  ) {
    val textPaint = createTextPaint(paint)
    val width = badgeWidth(textPaint, text, start, end)
    // The center comes from the original paint, not the badge paint, so the badge sits on the host
    // text's center.
    val centerY = y + centerOffset(paint)

    rect.set(x, centerY - style.size / 2f, x + width, centerY + style.size / 2f)
    
    val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = this@CitationBadgeSpan.style.backgroundColor
      this.style = Paint.Style.FILL
    }
    // A radius of half the height fully rounds the ends, and a badge at minimum width becomes a
    // circle.
    canvas.drawRoundRect(rect, style.size / 2f, style.size / 2f, bgPaint)

    textPaint.color = style.color
    textPaint.isUnderlineText = false
    
    val label = text.subSequence(start, end).toString()
    val labelWidth = textPaint.measureText(label)
    val labelX = x + (width - labelWidth) / 2f
    
    // exactCenterY is measured from the baseline, so subtracting it puts the glyph center on
    // centerY.
    textPaint.getTextBounds(label, 0, label.length, labelBounds)
    canvas.drawText(
      label,
      labelX,
      centerY - labelBounds.exactCenterY(),
      textPaint,
    )
  }

  /**
   * Ascent -20 and descent 6 give -7. A verticalOffset of 2 then raises it to -9.
   */
  private fun centerOffset(textPaint: Paint): Float =
    (textPaint.fontMetrics.ascent + textPaint.fontMetrics.descent) / 2f - style.verticalOffset

  private fun badgeWidth(paint: TextPaint, text: CharSequence, start: Int, end: Int): Float {
    val textWidth = paint.measureText(text, start, end)
    // Padding is a quarter of the size, and the width is at least the size. With size 16, text
    // width 30 gives 34, and text width 5 gives 16.
    return max(style.size, textWidth + style.size / 4f)
  }

  private fun createTextPaint(source: Paint): TextPaint =
    TextPaint(source).also { paint ->
      paint.textSize = style.fontSize
      paint.applyBlockStyleFont(
        BlockStyle(
          fontSize = style.fontSize,
          fontFamily = style.fontFamily,
          fontWeight = "normal",
          color = style.color,
        ),
        context,
      )
    }
}
