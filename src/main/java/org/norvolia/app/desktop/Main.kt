/*
 * Desktop entry point and app shell. main picks the data folder, builds ApplicationServices once
 * and opens a single window that runs App. App puts the services, each sub-service and the dialog
 * launchers into composition locals. It then works out the navigation layout from the window size
 * and draws AppLayout, with the shared OverlayDialogRenderer's dialog on top. AppLayout turns one
 * ApplicationNavigationLayout value into some mix of app bar, side rail, bottom bar and drawer,
 * all around the single Home screen.
 */
package org.norvolia.app.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import compose.icons.TablerIcons
import compose.icons.tablericons.Home
import compose.icons.tablericons.Menu2
import kotlin.io.path.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import org.norvolia.app.android.BuildConfig
import org.norvolia.app.ui.components.base.layout.ApplicationNavigationLayout
import org.norvolia.app.ui.components.base.layout.OptionalModalNavigationDrawer
import org.norvolia.app.ui.components.base.layout.calculateNavigationLocation
import org.norvolia.app.ui.components.designsystem.navigation.AppBarIconButton
import org.norvolia.app.ui.components.designsystem.navigation.NavigationBar
import org.norvolia.app.ui.components.designsystem.navigation.NavigationRail
import org.norvolia.app.ui.components.designsystem.theme.AppDimensions
import org.norvolia.app.ui.components.designsystem.theme.CColors
import org.norvolia.app.ui.components.designsystem.theme.LocalAppDimens
import org.norvolia.app.ui.components.feature.AppBarCredentialsUnlockButton
import org.norvolia.app.ui.components.feature.MainMenuDropdownIconLaunched
import org.norvolia.app.ui.components.feature.VersionText
import org.norvolia.app.ui.domain.data.canUnlock
import org.norvolia.app.ui.domain.services.LocalSharingCoroutineDispatcher
import org.norvolia.app.ui.domain.wiring.ApplicationServices
import org.norvolia.app.ui.domain.wiring.LocalArchiveOperationLaunchers
import org.norvolia.app.ui.domain.wiring.OverlayDialogRenderer
import org.norvolia.app.ui.domain.wiring.archiveOperationLaunchersAsDialogs
import org.norvolia.app.ui.domain.wiring.localAddPushService
import org.norvolia.app.ui.domain.wiring.localApplicationServices
import org.norvolia.app.ui.domain.wiring.localArchiveService
import org.norvolia.app.ui.domain.wiring.localRepoService
import org.norvolia.app.ui.domain.wiring.localRepoToRepoSyncService
import org.norvolia.app.ui.domain.wiring.localRepositoryOpenService
import org.norvolia.app.ui.domain.wiring.localStorageOperationsLaunchers
import org.norvolia.app.ui.domain.wiring.localStorageService
import org.norvolia.app.ui.domain.wiring.localWalletDataStore
import org.norvolia.app.ui.domain.wiring.localWalletOperationLaunchers
import org.norvolia.app.ui.domain.wiring.newServiceWorkExecutorDispatcher
import org.norvolia.app.ui.domain.wiring.rememberWalletOperationLaunchersAsDialogs
import org.norvolia.app.ui.domain.wiring.storageOperationsLaunchersAsDialogs
import org.norvolia.app.ui.utils.ApplicationMetadata
import org.norvolia.app.ui.utils.LocalApplicationMetadata
import org.norvolia.app.ui.views.home.HomeView
import org.norvolia.ui.resources.Res
import org.norvolia.ui.resources.ic_app

/**
 * Services are built once, outside composition, so recomposing App never rebuilds them.
 */
fun main() {
    // Not named like a repository's hidden folder, so the home folder can't pass for a repository.
    val dataDir = Path(System.getProperty("norvolia.dataDir") ?: "${System.getProperty("user.home")}/.norvolia-data")
    // dataDir comes from the norvolia.dataDir system property, else from user.home: with no
    // property and user.home /home/u it is /home/u/.norvolia-data. The services get it together
    // with a dispatcher from newServiceWorkExecutorDispatcher.
    val services = ApplicationServices(dataDir, newServiceWorkExecutorDispatcher())
    application {
        // Closing the window exits the whole application.
        Window(onCloseRequest = ::exitApplication, title = "Norvolia", icon = painterResource(Res.drawable.ic_app)) {
            App(services)
        }
    }
}

/**
 * The app shell: every service and launcher as a composition local, navigation laid out for the
 * window's size, Home, and the open dialog over it.
 */
@Composable
fun App(services: ApplicationServices) {
    // One renderer for the app's lifetime: the archive, storage and wallet launcher factories all
    // get this instance, and render() below draws whatever dialog they open.
    val dialogRenderer = remember { OverlayDialogRenderer() }
    val metadata = remember { object : ApplicationMetadata { override val version = BuildConfig.VERSION_NAME } }
    // Each service is published both inside the whole ApplicationServices and as its own local, so
    // a composable can read only the one it needs. The two launcher sets are remembered so they
    // are built once.
    CompositionLocalProvider(
        localApplicationServices provides services,
        LocalApplicationMetadata provides metadata,
        LocalSharingCoroutineDispatcher provides Dispatchers.Default,
        LocalAppDimens provides AppDimensions(),
        LocalArchiveOperationLaunchers provides remember { archiveOperationLaunchersAsDialogs(dialogRenderer) },
        localStorageOperationsLaunchers provides remember { storageOperationsLaunchersAsDialogs(dialogRenderer) },
        localArchiveService provides services.archiveService,
        localRepoService provides services.repositoryService,
        localStorageService provides services.storageService,
        localRepoToRepoSyncService provides services.repoToRepoSyncService,
        localAddPushService provides services.addAndPushProcedureService,
        localRepositoryOpenService provides services.repositoryOpenService,
        localWalletDataStore provides services.walletDataStore,
    ) {
        // A nested provider, so the outer locals are already current while the wallet launchers
        // are remembered.
        CompositionLocalProvider(
            localWalletOperationLaunchers provides rememberWalletOperationLaunchersAsDialogs(dialogRenderer),
        ) {
            MaterialTheme {
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    // BoxWithConstraints supplies the window's current size, and the size class is
                    // recomputed from it, so resizing the window can switch the navigation layout.
                    val layout =
                        WindowSizeClass.calculateFromSize(DpSize(maxWidth, maxHeight)).calculateNavigationLocation()
                    AppLayout(layout)
                }
                // Called after the layout, inside the same theme, so an open dialog is composed
                // over it.
                dialogRenderer.render()
            }
        }
    }
}

/**
 * Per value: RAIL_BAR drops the app bar and moves the menu and unlock button into the rail.
 * TOP_BAR_EMBEDDED_NAVIGATION keeps the app bar and adds a rail with only Home and the version.
 * TOP_AND_BOTTOM adds a bottom bar holding Home. TOP_BAR_AND_DRAWER is the only value that enables
 * the drawer.
 */
@Composable
private fun AppLayout(layout: ApplicationNavigationLayout) {
    // Home is drawn black here, on the drawer sheet, where the rail and bottom bar draw it white.
    OptionalModalNavigationDrawer(
        enabled = layout == ApplicationNavigationLayout.TOP_BAR_AND_DRAWER,
        navigationItems = { onClick ->
            HomeDestination(Color.Black, onClick)
            // VersionText is white, for the dark rail; the drawer sheet is light.
            Box(Modifier.fillMaxWidth().background(CColors.navigationRailColor)) { VersionText() }
        },
    ) { drawerState ->
        val scope = rememberCoroutineScope()
        // A drawer state, when given, becomes a click handler that opens the drawer in a
        // coroutine, since open() suspends. The trailing Unit makes the lambda return nothing
        // instead of the launched Job. Without a state it stays null, and AppBar then shows no
        // menu button.
        val onOpenDrawer = drawerState?.let { { scope.launch { it.open() }; Unit } }
        Column(Modifier.fillMaxSize()) {
            if (layout != ApplicationNavigationLayout.RAIL_BAR) {
                AppBar(onOpenDrawer)
            }
            // The middle row takes all the height the app bar and bottom bar leave, and HomeScreen
            // takes the width the rail leaves.
            Row(Modifier.weight(1f)) {
                if (layout == ApplicationNavigationLayout.RAIL_BAR ||
                    layout == ApplicationNavigationLayout.TOP_BAR_EMBEDDED_NAVIGATION
                ) {
                    NavigationRail {
                        if (layout == ApplicationNavigationLayout.RAIL_BAR) {
                            MainMenuDropdownIconLaunched()
                            WalletUnlockButton()
                        }
                        // Home is the only destination, so clicking it does nothing.
                        HomeDestination(Color.White) {}
                        VersionText()
                    }
                }
                HomeScreen(Modifier.weight(1f).fillMaxSize())
            }
            if (layout == ApplicationNavigationLayout.TOP_AND_BOTTOM) {
                NavigationBar { HomeDestination(Color.White) {} }
            }
        }
    }
}

@Composable
private fun HomeScreen(modifier: Modifier) {
    // The view is created once and kept across recompositions; its view model gets a scope that is
    // cancelled when this composable leaves composition.
    val view = remember { HomeView() }
    val scope = rememberCoroutineScope()
    view.render(modifier, view.produceViewModel(scope))
}

@Composable
private fun AppBar(onOpenDrawer: (() -> Unit)?) {
    Row(
        modifier = Modifier.fillMaxWidth().background(CColors.appBarColor).padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        onOpenDrawer?.let { AppBarIconButton(TablerIcons.Menu2, "Navigation", it) }
        // The title takes all free width, which pushes the unlock and menu buttons to the end.
        Text(
            "Norvolia",
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.weight(1f),
        )
        WalletUnlockButton()
        MainMenuDropdownIconLaunched()
    }
}

@Composable
private fun WalletUnlockButton() {
    val walletLaunchers = localWalletOperationLaunchers.current
    // The unlock button shows only while the wallet data store reports it can be unlocked; nothing
    // further happens here after the unlock completes.
    if (localWalletDataStore.current.canUnlock()) {
        AppBarCredentialsUnlockButton { walletLaunchers.showUnlockWallet {} }
    }
}

/**
 * The one destination, Home, always selected.
 */
@Composable
private fun HomeDestination(
    color: Color,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier.padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no description; the Home text beside it names the item.
        Icon(TablerIcons.Home, contentDescription = null, tint = color)
        TextButton(onClick = onClick) { Text("Home", color = color) }
    }
}
