/*
 * Stand-in for Expo's module runtime (expo-modules-core): the host side that JavaScript would
 * reach through JSI. It creates the modules that ExpoModulesPackageList names, converts
 * JavaScript-like arguments and results, runs async functions on the module queue off the main
 * thread, and delivers sendEvent to listeners, starting and stopping observation as they come and
 * go.
 */
package expo.modules.kotlin

import android.content.Context
import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AppContext(val reactContext: Context?) {
  private val modulesQueue =
    CoroutineScope(SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher())

  val modules: Map<String, ModuleHolder> =
    ExpoModulesPackageList().modulesList
      .map { ModuleHolder(it.getDeclaredConstructor().newInstance()) }
      .associateBy { it.name }

  fun module(name: String): ModuleHolder = modules.getValue(name)

  internal fun holder(module: Module) = modules.values.first { it.module === module }

  inner class ModuleHolder(val module: Module) {
    private val definition = module.also { it.appContext = this@AppContext }.definition()
    private val listeners = mutableMapOf<String, MutableList<(Map<String, Any?>?) -> Unit>>()
    val name = definition.name

    /** A synchronous `Function`, as JavaScript calls it. */
    fun callSync(function: String, vararg args: Any?): Any? = runBlocking { invoke(function, false, args) }

    /** An `AsyncFunction`: the promise resolves with the result or rejects with a CodedException. */
    fun call(function: String, vararg args: Any?): CompletableFuture<Any?> {
      val promise = CompletableFuture<Any?>()
      modulesQueue.launch {
        try {
          promise.complete(invoke(function, true, args))
        } catch (e: Throwable) {
          promise.completeExceptionally(e as? CodedException ?: CodedException(e.message, e))
        }
      }
      return promise
    }

    private suspend fun invoke(function: String, async: Boolean, args: Array<out Any?>): Any? {
      val fn = definition.functions[function]?.takeIf { it.isAsync == async }
        ?: throw CodedException("No function $function in $name")
      // Missing arguments become null and extra ones are dropped, and every value but a record
      // passes through unconverted, unlike expo-modules-core, which rejects a call with the wrong
      // number of arguments and converts each argument to its declared type or rejects it.
      return toJs(fn.body(fn.argTypes.mapIndexed { i, type -> fromJs(args.getOrNull(i), type) }))
    }

    @Synchronized
    fun addListener(event: String, listener: (Map<String, Any?>?) -> Unit) {
      if (listeners.values.all { it.isEmpty() }) definition.onStartObserving?.invoke()
      listeners.getOrPut(event) { mutableListOf() }.add(listener)
    }

    @Synchronized
    fun removeListener(event: String, listener: (Map<String, Any?>?) -> Unit) {
      listeners[event]?.remove(listener)
      if (listeners.values.all { it.isEmpty() }) definition.onStopObserving?.invoke()
    }

    @Synchronized
    internal fun emit(event: String, body: Map<String, Any?>?) {
      listeners[event]?.toList()?.forEach { it(body) }
    }
  }

  private fun fromJs(value: Any?, type: KType): Any? {
    val cls = (type.classifier as? KClass<*>)?.java
    if (value !is Map<*, *> || cls == null || !Record::class.java.isAssignableFrom(cls)) return value
    val record = cls.getDeclaredConstructor().newInstance()
    for (field in recordFields(cls)) {
      if (value.containsKey(field.name)) field.set(record, value[field.name])
    }
    return record
  }

  private fun toJs(value: Any?): Any? = when (value) {
    is Unit -> null
    is Record -> recordFields(value.javaClass).associate { it.name to it.get(value) }
    else -> value
  }

  private fun recordFields(cls: Class<*>) =
    cls.declaredFields.filter { it.isAnnotationPresent(Field::class.java) }.onEach { it.isAccessible = true }
}
