/*
 * Builds and returns a CustomerIO instance for the given Application in one pass. A single
 * CustomerIOBuilder is configured with the log level, region, tracking switches and screen-view
 * mode. Messaging modules are then attached, and build() is called once at the end.
 */
package io.customer.sdk.expo

import android.app.Application

import io.customer.datapipelines.config.ScreenView
import io.customer.messaginginapp.MessagingInAppModuleConfig
import io.customer.messaginginapp.ModuleMessagingInApp
import io.customer.messagingpush.MessagingPushModuleConfig
import io.customer.messagingpush.ModuleMessagingPushFCM
import io.customer.reactnative.sdk.messaginginapp.ReactInAppEventListener
import io.customer.sdk.CustomerIO
import io.customer.sdk.CustomerIOBuilder
import io.customer.sdk.core.util.CioLogLevel
import io.customer.sdk.data.model.Region

object CustomerIOSDKInitializer {
    fun initialize(application: Application): CustomerIO {
        val builder = CustomerIOBuilder(
            application,
            "YOUR_CDP_API_KEY"
        )

        // The region lookup is nullable, so the builder's region is set only when it resolves,
        // while the in-app config receives the same value, null or not.
        val region = Region.getRegion("us")
        builder.logLevel(CioLogLevel.getLogLevel("error"))
        if (region != null) {
            builder.region(region)
        }

        // Disable automatic tracking
        builder.autoTrackDeviceAttributes(false)
        builder.trackApplicationLifecycleEvents(false)
        builder.screenViewUse(ScreenView.getScreenView("all"))

        val siteId = "YOUR_SITE_ID"

        builder.migrationSiteId(siteId)

        // A blank site id skips the in-app module but still leaves the FCM push module below,
        // which is always added.
        if (siteId.isNotBlank()) {
            // Add Messaging InApp module
            builder.addCustomerIOModule(
                ModuleMessagingInApp(
                    MessagingInAppModuleConfig.Builder(
                        siteId,
                        region
                    ).setEventListener(ReactInAppEventListener.getInstance()).build()
                )
            )
        }

        builder.addCustomerIOModule(
            ModuleMessagingPushFCM(
                MessagingPushModuleConfig.Builder()
                    .build()
            )
        )

        return builder.build()
    }
}
