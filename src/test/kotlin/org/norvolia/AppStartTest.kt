/*
 * Drives the whole desktop app through the Compose test rule, each test starting from fresh
 * services over a new temporary data folder. One test checks the intro for an empty data folder.
 * Another adds a local folder before the content is set, so the home screen must show it as an
 * archive. The third adds a remote repository against a local service stub: the add dialog opens
 * the wallet prompt, and the test checks that no repository is registered until the add dialog,
 * with its fields kept, is submitted again.
 */
package org.norvolia

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.Rule
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.desktop.App
import org.norvolia.stubs.startRemoteServiceStub

class AppStartTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Polls the semantics tree for up to 10 seconds until at least one node matches, so the tests
     * do not depend on how long the app's background loading takes; an unmatched matcher makes
     * waitUntil fail the test on timeout.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) {
            compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
        }

    @Test
    fun emptyDataFolderShowsTheStoragesIntro() {
        compose.setContent { App(newServices()) }
        // The intro only appears once the app has loaded and found no repositories, so the buttons
        // below are checked after this wait rather than right after setContent.
        waitFor(hasText("2. add external storages"))
        compose.onNodeWithText("Add filesystem").assertExists()
        compose.onNodeWithText("Norvolia service").assertExists()
    }

    @Test
    fun homeShowsAnAddedRepositoryAsALocalArchive() {
        val services = newServices()
        val folder = tempDir().resolve("Photos").also { it.toFile().mkdirs() }
        // The folder is added before setContent, so the app finds it at start instead of picking
        // it up later.
        blocking { services.addFolder(folder, FileSystemStorageType.LOCAL) }
        compose.setContent { App(services) }
        waitFor(hasText("Photos"))
        compose.onNodeWithText("Push").assertExists()
        // Counts clickable nodes rather than finding them by text, since the menu items carry no
        // text; for example, 7 clickable nodes before opening the menu must become 10 after it.
        val clickable = { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size }
        val before = clickable()
        compose.onNodeWithContentDescription("Main menu").performClick()
        // The menu's three items have no text on purpose.
        assertEquals(before + 3, clickable())
    }

    @Test
    fun theWalletPromptOpensOverTheAddDialogWhichThenKeepsItsFields() {
        // Port 0 lets the stub bind a free port, which is then read back from server.port to build
        // the address typed below.
        val server = startRemoteServiceStub(tempDir(), 0, "user", "secret")
        val services = newServices()
        compose.setContent { App(services) }
        waitFor(hasText("Norvolia service"))
        compose.onNodeWithText("Norvolia service").performClick()
        compose.onNodeWithText("Address (host:port)").performTextReplacement("127.0.0.1:${server.port}")
        listOf("Repository" to "r", "Username" to "user", "Password" to "secret").forEach { (field, value) ->
            compose.onNodeWithText(field).performTextInput(value)
        }
        // The dialog's only toggleable control; matching on isToggleable needs no label to find
        // it.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Add").performClick()
        waitFor(hasText("Create the wallet"))
        compose.onNodeWithText("Add a repository of the Norvolia service").assertExists()
        // While the wallet prompt is open, the registry is still empty: nothing is registered
        // before the wallet exists.
        assertEquals(emptyList(), services.registryStore.registry.value.repositories)
        // The add dialog also has a "Password" field, so this matcher keeps only nodes inside a
        // container that also holds the wallet title.
        val inWalletDialog = hasAnyAncestor(hasAnyDescendant(hasText("Create the wallet")))
        compose.onNode(hasText("Password") and inWalletDialog).performTextInput("pw")
        compose.onNodeWithText("Password again").performTextInput("pw")
        compose.onNodeWithText("Create").performClick()
        waitFor(hasText("Done"))
        compose.onNodeWithText("Done").performClick()
        // Back in the add dialog, the repository name typed before the wallet prompt must still be
        // there.
        compose.onNodeWithText("Repository").assertTextContains("r")
        compose.onNodeWithText("Add").performClick()
        // Registration happens in the background after the second Add, so the test polls the
        // registry instead of asserting at once.
        compose.waitUntil(10_000) { services.registryStore.registry.value.repositories.isNotEmpty() }
    }
}
