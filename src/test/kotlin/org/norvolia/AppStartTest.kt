package org.norvolia

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlin.test.Test
import org.junit.Rule
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.desktop.App

class AppStartTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun emptyDataFolderShowsTheStoragesIntro() {
        compose.setContent { App(newServices()) }
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("2. add external storages")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Add filesystem").assertExists()
        compose.onNodeWithText("Norvolia service").assertExists()
    }

    @Test
    fun homeShowsAnAddedRepositoryAsALocalArchive() {
        val services = newServices()
        val folder = tempDir().resolve("Photos").also { it.toFile().mkdirs() }
        blocking { services.addFolder(folder, FileSystemStorageType.LOCAL) }
        compose.setContent { App(services) }
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Photos")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Push").assertExists()
        compose.onNodeWithContentDescription("Main menu").performClick()
    }
}
