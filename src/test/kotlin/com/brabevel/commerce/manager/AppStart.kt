package com.brabevel.commerce.manager

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.brabevel.commerce.manager.stubs.StandInKeyStore
import com.brabevel.commerce.manager.stubs.StandInStoreServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine (README): MainActivity under Robolectric, which stands for the
 * device, with the stand-in store server on 127.0.0.1. Writes the first screen to
 * target/start-screen.png. Left out of the test suite; run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private lateinit var server: StandInStoreServer
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            StandInKeyStore.install()
            server = StandInStoreServer.start()
            println("Stand-in store server running: type ${server.domain} as the store domain")
        }
        override fun after() = server.close()
    }).around(compose)

    @Test
    fun start() {
        // Waiting for idle lets the first screen settle before capture.
        compose.waitForIdle()
        val screen = compose.onRoot().captureToImage().asAndroidBitmap()
        // The path is relative to the working directory. PNG is lossless, so the quality argument
        // does not change the output.
        File("target/start-screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
