/*
 * The README's start. React Native's native core can't load on a JVM, so this does the hosts' part
 * under Robolectric: it dispatches the application's create to the Expo packages, creates the
 * modules that ExpoModulesPackageList names and prints their names, and mounts a ZenviNixView
 * through its package's manager with the initials given on the command line, drawn to a PNG.
 */
package com.alvovio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.zenvinix.ZenviNixViewManager
import com.zenvinix.ZenviNixViewPackage
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.kotlin.AppContext
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    ApplicationLifecycleDispatcher.onApplicationCreate(app)
    for (name in AppContext(app).modules.keys) println("Expo module: $name")

    val reactContext = BridgeReactContext(app)
    val manager = ZenviNixViewPackage().createViewManagers(reactContext).single() as ZenviNixViewManager
    val view = manager.createViewInstance(ThemedReactContext(reactContext, app))
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("initials", System.getProperty("initials"), "size", 100.0)))
    view.measure(0, 0)
    // React Native lays the view out in pixels: its size times a 2.75 density screen's scale.
    val side = view.measuredWidth * 275 / 100
    view.layout(0, 0, side, side)
    val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    val png = File("target/avatar.png").absoluteFile
    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Avatar: $png")
  }

  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      System.setProperty("initials", args.firstOrNull() ?: "AA")
      val result = JUnitCore.runClasses(Example::class.java)
      result.failures.forEach { println(it.trace) }
      exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
  }
}
