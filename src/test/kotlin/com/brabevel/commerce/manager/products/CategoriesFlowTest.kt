package com.brabevel.commerce.manager.products

import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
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
@Config(qualifiers = "w411dp-h1400dp")
class CategoriesFlowTest {
    private lateinit var server: StandInStoreServer
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = wizardStoreRules({ server = it }, compose)

    @Test
    fun createsEditsAndDeletesCategories() {
        val data = server.data
        val bytes = "category image bytes".toByteArray()
        compose.wizardSignIn()
        compose.onNodeWithText("Products").performClick()
        compose.wizardWaitFor("Categories")
        compose.onNode(hasText("Categories") and hasClickAction()).performClick()
        compose.wizardWaitFor("Clothing")

        compose.onNode(hasText("Create category") and hasClickAction()).performClick()
        compose.onNodeWithText("Category name").performTextInput("Hats")
        compose.onNodeWithText("Sort order").performTextReplacement("4")
        compose.onNodeWithText("Choose image").performClick()
        compose.wizardPickImage(Uri.parse("content://media.test/picked/hats.jpg"), bytes)
        compose.wizardWaitFor("Remove image")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Category name").fetchSemanticsNodes().isEmpty() }
        compose.wizardWaitFor("Hats")
        val hats = synchronized(data) { data.categories.single { it.name == "Hats" } }
        assertEquals(4, hats.sortOrder)
        assertArrayEquals(bytes, data.files.getValue(hats.imageUrl!!).second)

        compose.onNodeWithContentDescription("Edit Clothing").performClick()
        compose.onNodeWithText("Remove image").performClick()
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(10_000) { synchronized(data) { data.categories.first { it.name == "Clothing" }.imageUrl == null } }

        compose.onNodeWithContentDescription("Delete Hats").performClick()
        compose.onNode(hasText("Delete category") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Hats").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Clothing", "Shoes", "Accessories"), synchronized(data) { data.categories.map { it.name } })
    }
}
