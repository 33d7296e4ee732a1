/*
 * Stand-in for Expo's module runtime (expo-modules-core), whose real build needs React Native's
 * native JSI core. It holds the module DSL that the project's modules call: a definition records
 * each function with its argument types, so that AppContext can call it as JavaScript would.
 */
@file:Suppress("FunctionName")

package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import kotlin.reflect.KType
import kotlin.reflect.typeOf

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    appContext.holder(this).emit(name, body)
  }
}

class ModuleFunction(val isAsync: Boolean, val argTypes: List<KType>, val body: suspend (List<Any?>) -> Any?)

class ModuleDefinitionData(
  val name: String,
  val functions: Map<String, ModuleFunction>,
  val onStartObserving: (() -> Unit)?,
  val onStopObserving: (() -> Unit)?,
)

class AsyncFunctionBuilder(val builder: ModuleDefinitionBuilder, val name: String)

class ModuleDefinitionBuilder {
  private var name = ""
  private var onStartObserving: (() -> Unit)? = null
  private var onStopObserving: (() -> Unit)? = null
  val functions = mutableMapOf<String, ModuleFunction>()

  fun Name(name: String) {
    this.name = name
  }

  /**
   * Events ignores its names in this stub, whereas in expo-modules-core it declares which events
   * the module can send.
   */
  fun Events(vararg names: String) = Unit

  fun OnStartObserving(body: () -> Unit) {
    onStartObserving = body
  }

  fun OnStopObserving(body: () -> Unit) {
    onStopObserving = body
  }

  @JvmName("FunctionWithoutArgs")
  inline fun Function(name: String, crossinline body: () -> Any?) {
    functions[name] = ModuleFunction(false, emptyList()) { body() }
  }

  @Suppress("UNCHECKED_CAST")
  inline fun <reified R, reified P0> Function(name: String, crossinline body: (P0) -> R) {
    functions[name] = ModuleFunction(false, listOf(typeOf<P0>())) { body(it[0] as P0) }
  }

  @Suppress("UNCHECKED_CAST")
  inline fun <reified R, reified P0, reified P1, reified P2> Function(name: String, crossinline body: (P0, P1, P2) -> R) {
    functions[name] = ModuleFunction(false, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) {
      body(it[0] as P0, it[1] as P1, it[2] as P2)
    }
  }

  fun AsyncFunction(name: String) = AsyncFunctionBuilder(this, name)

  @Suppress("UNCHECKED_CAST")
  inline fun <reified R, reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) {
    functions[name] = ModuleFunction(true, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }
  }

  @Suppress("UNCHECKED_CAST")
  inline fun <reified R, reified P0, reified P1, reified P2> AsyncFunction(name: String, crossinline body: (P0, P1, P2) -> R) {
    functions[name] = ModuleFunction(true, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) {
      body(it[0] as P0, it[1] as P1, it[2] as P2)
    }
  }

  fun build() = ModuleDefinitionData(name, functions.toMap(), onStartObserving, onStopObserving)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block).build()
