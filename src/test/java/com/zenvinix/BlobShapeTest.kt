/*
 * Checks the avatar geometry. Shape numbers 1 to 12 each give a distinct non-rectangular path, and
 * any other number gives the square. The permanent-number helper maps a string into 1..max and
 * gives the same result on every call.
 */
package com.zenvinix

import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlobShapeTest {
  /**
   * Exact bounds of the generated path, so distinct shapes show up as distinct rectangles.
   */
  private fun bounds(shapeNumber: Int) = RectF().also { BlobShape.generateBlobShapePath(shapeNumber).computeBounds(it, true) }

  @Test
  fun shapesOneToTwelveAreDistinctBlobsAndAnyOtherNumberTheSquare() {
    val blobs = (1..12).map { bounds(it) }
    assertEquals(12, blobs.toSet().size)
    for (shape in 1..12) assertFalse(BlobShape.generateBlobShapePath(shape).isRect(null))
    for (other in listOf(0, 13, -1)) {
      assertTrue(BlobShape.generateBlobShapePath(other).isRect(null))
      // Every number outside 1..12, including 0 and negatives, gives the 36 by 36 square at the
      // origin.
      assertEquals(RectF(0f, 0f, 36f, 36f), bounds(other))
    }
  }

  @Test
  fun permanentNumberIsStableWithinOneToMax() {
    // Both values fit the character-code sum mod max, plus one: "ab" is 97 + 98 = 195, and 195 % 4
    // = 3 gives 4; the empty string sums to 0 and gives 1.
    assertEquals(4, Utils.getPermanentNumberForValue("ab", 4))
    assertEquals(1, Utils.getPermanentNumberForValue("", 12))
    for (value in listOf("JD", "AB", "Zoë", "x".repeat(40))) {
      assertTrue(Utils.getPermanentNumberForValue(value, 12) in 1..12)
      assertEquals(Utils.getPermanentNumberForValue(value, 12), Utils.getPermanentNumberForValue(value, 12))
    }
  }
}
