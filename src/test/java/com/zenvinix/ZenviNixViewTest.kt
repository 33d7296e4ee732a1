package com.zenvinix

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZenviNixViewTest {
  @get:Rule val tmp = TemporaryFolder()
  private val app = RuntimeEnvironment.getApplication()
  private val manager = ZenviNixViewPackage().createViewManagers(BridgeReactContext(app)).single() as ZenviNixViewManager

  /** Mounts and measures a view as React Native does; its props reach it through the manager's delegate. */
  private fun avatar(vararg props: Pair<String, Any?>): ZenviNixView {
    val view = manager.createViewInstance(ThemedReactContext(BridgeReactContext(app), app))
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*props.flatMap { it.toList() }.toTypedArray())))
    view.measure(0, 0)
    return view
  }

  /** Draws the view at the pixel size that React Native lays it out at on a 2.75 density screen. */
  private fun draw(view: View): Bitmap {
    val side = view.measuredWidth * 275 / 100
    view.layout(0, 0, side, side)
    return Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }
  }

  @Test
  fun propsSetSizeFillInitialsAndBorder() {
    val view = avatar("size" to 100.0, "shapeNumber" to 1.0, "initials" to "JD", "foregroundShapeColor" to "#ff0000", "initialsColor" to "#0000ff")
    assertEquals(100, view.measuredWidth)
    val blob = draw(view)
    assertEquals(Color.RED, blob.getPixel(137, 220))
    assertEquals(Color.TRANSPARENT, blob.getPixel(5, 5))
    assertTrue((100..175).any { x -> blob.getPixel(x, 137) == Color.BLUE })

    // Any shape number past 12 fills the whole square; a border paints white along its edge.
    val square = avatar("size" to 100.0, "shapeNumber" to 13.0, "foregroundShapeColor" to "#ff0000")
    assertEquals(Color.RED, draw(square).getPixel(3, 137))
    manager.updateProperties(square, ReactStylesDiffMap(JavaOnlyMap.of("bordered", true)))
    assertEquals(Color.WHITE, draw(square).getPixel(3, 137))
  }

  @Test
  fun shapeNumberZeroTakesTheShapeFromTheInitials() {
    // "AB" sums to 131, and 131 % 12 + 1 is shape 12.
    val (derived, twelve, one) = listOf(0.0, 12.0, 1.0).map { avatar("shapeNumber" to it, "initials" to "AB") }
    assertTrue(draw(derived).sameAs(draw(twelve)))
    assertFalse(draw(derived).sameAs(draw(one)))
  }

  /** Writes a green PNG and gives its file URI. */
  private fun greenPng(): String {
    val png = File(tmp.root, "photo.png")
    Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
      .compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
    return "file://${png.path}"
  }

  /** Draws the view once its downloaded image shows at the blob's centre, giving up after about five seconds. */
  private fun drawWhenDownloaded(view: View): Bitmap {
    var image = draw(view)
    repeat(500) {
      if (image.getPixel(137, 137) != Color.GREEN) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        image = draw(view)
      }
    }
    return image
  }

  @Test
  fun imageUriDrawsTheImageClippedToTheBlob() {
    val view = avatar("shapeNumber" to 1.0, "initials" to "JD", "initialsColor" to "#0000ff", "imageUri" to greenPng())
    val image = drawWhenDownloaded(view)
    assertEquals(Color.GREEN, image.getPixel(137, 137))
    assertEquals(Color.GREEN, image.getPixel(137, 220))
    assertEquals(Color.TRANSPARENT, image.getPixel(5, 5))
  }

  @Test
  fun downloadFinishingAfterTheImageUriIsClearedIsDropped() {
    val png = greenPng()
    val cleared = avatar("shapeNumber" to 1.0, "foregroundShapeColor" to "#ff0000", "imageUri" to png)
    manager.updateProperties(cleared, ReactStylesDiffMap(JavaOnlyMap.of("imageUri", null)))
    // A view that downloads the same file afterwards shows when the first download has had time to end.
    val later = avatar("shapeNumber" to 1.0, "imageUri" to png)
    assertEquals(Color.GREEN, drawWhenDownloaded(later).getPixel(137, 137))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    assertEquals(Color.RED, draw(cleared).getPixel(137, 137))
  }
}
