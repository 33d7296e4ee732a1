/*
 * Exercises the buffer that holds Singular deep links and attribution while no listener takes
 * them. The buffer is an object shared across tests, so each test drains it before relying on its
 * contents.
 */
package com.alvovio.expo.singular

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ExpoSingularEventBufferTest {
  @Test
  fun deepLinksKeepTheNewestTenWithoutDuplicatesUntilConsumed() {
    ExpoSingularEventBuffer.consumeDeepLinks()
    for (i in 1..11) ExpoSingularEventBuffer.storeDeepLink("app://$i", null, false, null)
    ExpoSingularEventBuffer.storeDeepLink("app://11", null, false, mapOf("other" to "parameters"))
    ExpoSingularEventBuffer.storeDeepLink("app://11", null, true, null)

    val links = ExpoSingularEventBuffer.consumeDeepLinks()
    assertEquals((3..11).map { "app://$it" } + "app://11", links.map { it["deepLink"] })
    assertEquals(true, links.last()["isDeferred"])
    assertEquals(emptyList<Any>(), ExpoSingularEventBuffer.consumeDeepLinks())
  }

  @Test
  fun attributionKeepsTheLatestUntilConsumed() {
    ExpoSingularEventBuffer.storeAttribution(mapOf("network" to "a"))
    ExpoSingularEventBuffer.storeAttribution(mapOf("network" to "b"))
    assertEquals(mapOf("network" to "b"), ExpoSingularEventBuffer.consumeAttribution())
    assertNull(ExpoSingularEventBuffer.consumeAttribution())
  }
}
