/*
 * Stand-in for Expo's module runtime (expo-modules-core): the `AsyncFunction(name) Coroutine { }`
 * form, whose body AppContext runs as a coroutine on the module queue.
 */
@file:Suppress("FunctionName")

package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.AsyncFunctionBuilder
import expo.modules.kotlin.modules.ModuleFunction
import kotlin.reflect.typeOf

@Suppress("UNCHECKED_CAST")
inline infix fun <reified R, reified P0, reified P1> AsyncFunctionBuilder.Coroutine(crossinline body: suspend (P0, P1) -> R) {
  builder.functions[name] = ModuleFunction(true, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }
}
