/*
 * Holds the sign-in, wait and image-pick helpers shared with CategoriesFlowTest, plus the product
 * wizard flow tests. wizardStoreRules wraps the compose rule so the key store stub, the server and
 * the saved store domain all exist before MainActivity starts, and it closes the server
 * afterwards. The first test creates a product while the first save's connection drops, checking
 * that the retry sends the same idempotency key. The second test edits a product after the
 * server's revision has moved on, reloads through the conflict, then adds an image and checks what
 * the server stored.
 */
package com.brabevel.commerce.manager.products

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brabevel.commerce.manager.MainActivity
import com.brabevel.commerce.manager.stubs.StandInKeyStore
import com.brabevel.commerce.manager.stubs.StandInStoreServer
import java.io.ByteArrayInputStream
import java.math.BigDecimal
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The stand-in store started with its domain saved, so MainActivity opens on sign-in. */
internal fun wizardStoreRules(started: (StandInStoreServer) -> Unit, compose: TestRule): RuleChain {
    // Set in before() and read in after(), so both callbacks capture this one local.
    lateinit var server: StandInStoreServer
    return RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Installed before the server starts and before the activity exists.
            StandInKeyStore.install()
            server = StandInStoreServer.start().also(started)
            // commit writes synchronously, so the domain is saved before the inner compose rule
            // launches MainActivity.
            RuntimeEnvironment.getApplication().getSharedPreferences("sc_manager_preferences", Context.MODE_PRIVATE)
                .edit().putString("store_domain", server.domain).commit()
        }
        // This is the outer rule, so the server closes only after the compose rule has torn down
        // the activity.
        override fun after() = server.close()
    }).around(compose)
}

/**
 * Matches substrings, so partial messages count. It waits up to 10 seconds and fails the test on
 * timeout.
 */
internal fun AndroidComposeTestRule<*, MainActivity>.wizardWaitFor(text: String) = waitUntil(10_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

internal fun AndroidComposeTestRule<*, MainActivity>.wizardSignIn() {
    wizardWaitFor("Email")
    onNodeWithText("Email").performTextInput("owner@store.test")
    onNodeWithText("Password").performTextInput("Passw0rd!")
    onNodeWithText("Sign in").performClick()
    // After sign-in a prompt offers "Not now", and it is dismissed before the caller goes on.
    wizardWaitFor("Not now")
    onNodeWithText("Not now").performClick()
}

/** A picked image handed back the way the system picker does: a content Uri in the result. */
internal fun AndroidComposeTestRule<*, MainActivity>.wizardPickImage(uri: Uri, bytes: ByteArray) {
    // Registers the bytes behind the Uri, so the app reads them when it opens the picked Uri
    // through its content resolver.
    shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
    runOnUiThread {
        // The previous tap must have started an activity for result; its request code is reused so
        // the app takes this as that picker's answer.
        val shadow = shadowOf(activity)
        shadow.callOnActivityResult(shadow.nextStartedActivityForResult.requestCode, Activity.RESULT_OK, Intent().setData(uri))
    }
    // Lets the app process the result before the caller looks for its effects.
    waitForIdle()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1400dp")
class ProductWizardFlowTest {
    private lateinit var server: StandInStoreServer
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = wizardStoreRules({ server = it }, compose)

    private fun next() = compose.onNodeWithText("Continue").performClick()

    /**
     * Waits up to 10 seconds until the given text is gone.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun createsAProductStepByStepKeepingTheKeyAcrossAnUncertainSave() = with(compose) {
        val data = server.data
        // Records the Idempotency-Key of every create request, including the dropped one.
        val keys = mutableListOf<String>()
        var drop = true
        // While drop is true, a create POST is read and then the connection is cut, so the app
        // gets no answer. Returning null leaves the request to the server's normal handling.
        data.before = { r ->
            if (r.method == "POST" && r.path == "/api/mobile/products") keys += r.getHeader("Idempotency-Key").orEmpty()
            if (drop && r.method == "POST" && r.path == "/api/mobile/products") MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) else null
        }
        wizardSignIn()
        onNodeWithText("Add product").performClick()
        wizardWaitFor("Product name")
        // Continue stays disabled until the first step's fields are filled.
        onNodeWithText("Continue").assertIsNotEnabled()
        onNodeWithText("Product name").performTextInput("Desk Lamp")
        onNodeWithText("Shipping name").performTextInput("Lamp")
        next()
        onNodeWithText("Price").performTextInput("2500")
        onNodeWithText("Stock").performTextReplacement("7")
        next()
        // More than one node reads "Category", and the last one is the picker being tapped.
        onAllNodesWithText("Category").onLast().performClick()
        onNodeWithText("Accessories").performClick()
        repeat(3) { next() } // a simple product skips the options step: images, SEO, review
        onAllNodesWithText("Edit")[1].performClick() // back to pricing
        onNodeWithText("Price").performTextReplacement("2600")
        // From pricing, four Continues pass category, images and SEO to reach review.
        repeat(4) { next() }
        val save = onNode(hasText("Create product") and hasClickAction())
        save.performClick()
        // With no answer to the save, the app shows this uncertain-save message instead of closing
        // the wizard.
        wizardWaitFor("did not confirm the save")
        drop = false
        // The second try goes through, since drop is now false.
        save.performClick()
        gone("Review")
        // single fails the test unless exactly one Desk Lamp exists.
        val saved = synchronized(data) { data.products.single { it.name == "Desk Lamp" } }
        // The price is the edited 2600, not the first 2500, and category 3 is Accessories.
        assertEquals(listOf<Any>("Lamp", "Simple", 7, 3, BigDecimal("2600")), saved.run { listOf(shippingName, productType, stockQuantity, categoryId, price) })
        // Both POSTs carried the same key, so the retry reused the first attempt's key.
        assertEquals(1, keys.toSet().size)
    }

    @Test
    fun editsImagesAfterReloadingAConflict() = with(compose) {
        val data = server.data
        val bytes = "picked image bytes".toByteArray()
        wizardSignIn()
        onNodeWithText("Products").performClick()
        wizardWaitFor("Silver Bracelet")
        onNodeWithText("Silver Bracelet").performClick()
        wizardWaitFor("Edit")
        onNode(hasText("Edit") and hasClickAction()).performClick()
        wizardWaitFor("Edit product")
        // Raising the stored revision after the editor opened makes the app's save carry a stale
        // revision.
        synchronized(data) { // saved elsewhere meanwhile
            val i = data.products.indexOfFirst { it.id == 4 }
            data.products[i] = data.products[i].run { copy(revision = revision + 1) }
        }
        repeat(5) { next() }
        val save = onNode(hasText("Save changes") and hasClickAction())
        save.performClick()
        // The conflict shows Reload. Once the reload is done, the next save uses the fresh
        // revision.
        wizardWaitFor("Reload")
        onNodeWithText("Reload").performClick()
        gone("Reload")
        onAllNodesWithText("Edit")[3].performClick() // the images row
        onNodeWithText("Add images").performClick()
        wizardPickImage(Uri.parse("content://media.test/picked/bracelet.jpg"), bytes)
        // Continuing before the upload finishes would hit the step 4 rule that rejects uploading
        // media.
        gone("Uploading…")
        // From images, two Continues pass SEO to reach review.
        repeat(2) { next() }
        save.performClick()
        gone("Edit product")
        // single requires exactly one stored image, and the assertions below check that it became
        // primary and holds the picked bytes.
        val media = synchronized(data) { data.products.first { it.id == 4 }.media.single() }
        assertEquals(true, media.isPrimary)
        assertArrayEquals(bytes, data.files.getValue(media.url).second)
    }
}
