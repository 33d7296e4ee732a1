/*
 * Stand-in for Expo's module runtime (expo-modules-core): an error that reaches JavaScript with a
 * code taken from its class name, e.g. ERR_UNSUPPORTED_FORMAT for UnsupportedFormatException.
 */
package expo.modules.kotlin.exception

open class CodedException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
  val code: String
    get() = "ERR_" + javaClass.simpleName.removeSuffix("Exception").replace(Regex("(?<=.)([A-Z])"), "_$1").uppercase()
}
