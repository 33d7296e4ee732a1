/*
 * Exposes the Singular SDK to JavaScript as the ExpoSingular module. Each bridged function
 * forwards straight to a static Singular call, and the two consume functions drain attribution and
 * deep-link data held by ExpoSingularEventBuffer. The companion's sharedInstance points at this
 * module only while JavaScript observes its events, so it is null whenever no listener is
 * attached.
 */
package com.alvovio.expo.singular

import com.singular.sdk.Singular
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ExpoSingularModule : Module() {
    companion object {
        /**
         * Shared static state written only by the observe hooks below; readers must treat null as
         * meaning no JavaScript listener is active.
         */
        internal var sharedInstance: ExpoSingularModule? = null
    }

    override fun definition() = ModuleDefinition {
        Name("ExpoSingular")

        Events("onSingularDeepLink", "onSingularAttribution")

        OnStartObserving {
            sharedInstance = this@ExpoSingularModule
        }

        OnStopObserving {
            sharedInstance = null
        }

        Function("debugEvent") {
            Singular.event("debug_event")
        }

        // ─── Identity ────────────────────────────────────────────────────────
        Function("setCustomUserId") { id: String ->
            Singular.setCustomUserId(id)
        }

        Function("unsetCustomUserId") {
            Singular.unsetCustomUserId()
        }

        // ─── Global properties ──────────────────────────────────────────────
        Function("setGlobalProperty") { key: String, value: String, override: Boolean ->
            Singular.setGlobalProperty(key, value, override)
        }

        Function("unsetGlobalProperty") { key: String ->
            Singular.unsetGlobalProperty(key)
        }

        Function("clearGlobalProperties") {
            Singular.clearGlobalProperties()
        }

        // ─── Events ─────────────────────────────────────────────────────────
        // Attributes are passed to Singular as alternating key/value arguments.
        Function("track") { event: String, attrs: Map<String, String>?, isRevenue: Boolean ->
            if (attrs.isNullOrEmpty()) {
                // A null or empty map sends the event with no attributes.
                Singular.event(event)
            } else if (isRevenue) {
                // Flattens the attributes in map order, so {plan=pro, seats=3} becomes [plan, pro,
                // seats, 3] and is spread as varargs.
                val args = mutableListOf<String>()
                for ((k, v) in attrs) {
                    args.add(k)
                    args.add(v)
                }
                Singular.event(event, *args.toTypedArray())
            } else {
                val args = mutableListOf<String>()
                for ((k, v) in attrs) {
                    args.add(k)
                    args.add(v)
                }
                Singular.event(event, *args.toTypedArray())
            }
        }

        // ─── Attribution state ──────────────────────────────────────────────
        Function("consumePendingAttribution") {
            val map = ExpoSingularEventBuffer.consumeAttribution()
            // Normalises nulls so JavaScript always gets a string map: a missing map gives an
            // empty map, and a null value becomes an empty string.
            map?.mapValues { it.value?.toString() ?: "" } ?: emptyMap<String, String>()
        }

        Function("consumePendingDeepLinks") {
            ExpoSingularEventBuffer.consumeDeepLinks()
        }
    }
}
