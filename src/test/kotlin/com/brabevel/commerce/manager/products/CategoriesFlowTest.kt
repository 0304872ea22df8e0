package com.brabevel.commerce.manager.products

import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brabevel.commerce.manager.MainActivity
import com.brabevel.commerce.manager.stubs.StandInStoreServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1400dp")
class CategoriesFlowTest {
    /**
     * Assigned by the rule callback before each test body runs, so it is lateinit and must not be
     * read from a field initializer.
     */
    private lateinit var server: StandInStoreServer
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = wizardStoreRules({ server = it }, compose)

    @Test
    fun createsEditsAndDeletesCategories() = with(compose) {
        val data = server.data
        val bytes = "category image bytes".toByteArray()
        // Waits up to 10 seconds until no "Category name" field is left, which is how the test
        // knows the editor closed after Save; each save is followed by this wait before server
        // data is read.
        val closed = { waitUntil(10_000) { onAllNodesWithText("Category name").fetchSemanticsNodes().isEmpty() } }
        wizardSignIn()
        onNodeWithText("Products").performClick()
        wizardWaitFor("Categories")
        onNode(hasText("Categories") and hasClickAction()).performClick()
        wizardWaitFor("Clothing")

        onNode(hasText("Create category") and hasClickAction()).performClick()
        onNodeWithText("Category name").performTextInput("Hats")
        onNodeWithText("Sort order").performTextReplacement("4")
        onNodeWithText("Choose image").performClick()
        wizardPickImage(Uri.parse("content://media.test/picked/hats.jpg"), bytes)
        wizardWaitFor("Remove image")
        onNodeWithText("Save").performClick()
        closed()
        wizardWaitFor("Hats")
        // single fails the test if the save stored zero categories named Hats, or more than one.
        val hats = synchronized(data) { data.categories.single { it.name == "Hats" } }
        assertEquals(4, hats.sortOrder)
        // The server keeps each uploaded file under its URL, with the content as the pair's second
        // part; the !! fails the test if the category got no image URL.
        assertArrayEquals(bytes, data.files.getValue(hats.imageUrl!!).second)

        onNodeWithContentDescription("Edit Clothing").performClick()
        onNodeWithText("Remove image").performClick()
        onNodeWithText("Save").performClick()
        closed()
        assertEquals(null, synchronized(data) { data.categories.first { it.name == "Clothing" }.imageUrl })

        onNodeWithContentDescription("Delete Hats").performClick()
        onNode(hasText("Delete category") and hasClickAction()).performClick()
        // Deleting needs two taps, the row's delete icon and then the confirming "Delete category"
        // button; the wait ends once no "Hats" text remains on screen.
        waitUntil(10_000) { onAllNodesWithText("Hats").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Clothing", "Shoes", "Accessories"), synchronized(data) { data.categories.map { it.name } })
    }
}
