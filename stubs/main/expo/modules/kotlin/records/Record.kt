/*
 * Stand-in for Expo's module runtime (expo-modules-core): records, whose @Field properties
 * AppContext fills from a JavaScript object and reads back into one.
 */
package expo.modules.kotlin.records

interface Record

@Target(AnnotationTarget.FIELD)
annotation class Field
