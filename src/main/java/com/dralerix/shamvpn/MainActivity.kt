/*
 * Startup runs in this order: the saved locale is applied, VPN consent and notification permission
 * are requested, and Compose then renders from MainActivityViewModel's authState. The first Ready
 * destination is frozen and becomes the navigation graph's start, drawn over a tiled icon
 * background. SessionWatcher ties device monitoring to routes beginning with "main" and redirects
 * on the view model's onboarding flag or a logout event. The language flow re-localizes the UI in
 * place by rebuilding a configuration context and providing it through composition locals.
 */
package com.dralerix.shamvpn

import android.Manifest
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.dralerix.shamvpn.di.DefaultLogoutHandler
import com.dralerix.shamvpn.nav.NavGraph
import com.dralerix.shamvpn.ui.theme.LocalShamVPNColors
import com.dralerix.shamvpn.ui.theme.ShamVPNTheme
import com.dralerix.shamvpn.utils.LanguagePrefs
import com.dralerix.shamvpn.utils.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's only activity. It applies the saved language, shows the start theme until
 * MainActivityViewModel has chosen the first destination, then the navigation graph over the
 * app's background. It also watches the device while the user is on the main screen, and sends
 * the user back to onboarding or login when the session ends.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    private val viewModel: MainActivityViewModel by viewModels()

    /**
     * Launchers are fields because registerForActivityResult must be called before the activity
     * starts; both callbacks are empty, so the outcome of either dialog is not read here.
     */
    private val vpnConsentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is applied before the configuration is read, so appliedLanguage already
        // reflects the saved choice and seeds the flow below without a flip on the first frame.
        LocaleHelper.updateLocale(this)
        val appliedLanguage = resources.configuration.locales[0].language
        // This runs on every onCreate, recreation included; it shows a dialog only when consent or
        // permission is still missing.
        askForPermissions()

        setContent {
            // remember keeps one flow instance; without it each recomposition would call
            // getLanguage again and restart the collection.
            val language by remember { LanguagePrefs.getLanguage(this) }
                .collectAsState(initial = appliedLanguage)
            // A language change updates the resources, then the locals that strings and layout
            // read, so the whole UI follows without recreating the activity.
            val localized = remember(language) {
                // Runs only when language changes, because remember is keyed on it.
                LocaleHelper.updateLocale(this)
                createConfigurationContext(resources.configuration)
            }
            // Only "ar" switches to right-to-left; every other language code gets left-to-right.
            CompositionLocalProvider(
                LocalConfiguration provides localized.resources.configuration,
                LocalResources provides localized.resources,
                LocalLayoutDirection provides
                    if (language == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr
            ) {
                AppContent()
            }
        }
    }

    @Composable
    private fun AppContent() {
        val authState by viewModel.authState.collectAsState()
        // The first destination is kept: a later Loading (retryInitialization) or Ready does not
        // rebuild the graph.
        var startDestination by rememberSaveable { mutableStateOf<String?>(null) }
        (authState as? AuthState.Ready)?.let { ready ->
            if (startDestination == null) {
                // rememberSaveable keeps this across activity recreation, so after a rotation the
                // graph starts at the same route even while authState is Loading again.
                startDestination = ready.destination
                // The window theme switches from the start theme only once, on the first Ready.
                setTheme(R.style.Theme_ShamVPN)
            }
        }

        val destination = startDestination
        // A non-null destination is checked first, so an Error that arrives after a Ready still
        // shows the graph; the error screen appears only before any Ready.
        when {
            destination != null -> ShamVPNTheme {
                ShamVPNBackground()
                val navController = rememberNavController()
                NavGraph(navController = navController, startDestination = destination)
                // The watcher gets the same controller that NavGraph uses, so it reads that
                // graph's back stack and navigates within it.
                SessionWatcher(navController)
            }
            authState is AuthState.Error -> ShamVPNTheme {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(stringResource(R.string.Main_Activity_initialization_failed))
                    // The click calls retryInitialization, which can lead to a Ready that fills
                    // startDestination.
                    Button(
                        onClick = { viewModel.retryInitialization() },
                        content = ComposableSingletons.retryButtonText
                    )
                }
            }
            // While Loading nothing is drawn over the start theme's window background.
            else -> Unit
        }
    }

    /**
     * Device monitoring runs while the main screen is shown. An invalid device leads to
     * onboarding, and a refused token refresh to login, each with the back stack cleared.
     */
    @Composable
    private fun SessionWatcher(navController: NavHostController) {
        val backStackEntry by navController.currentBackStackEntryAsState()
        // A null entry counts as off the main screen, and routes with arguments such as "main?..."
        // still match the prefix.
        val onMain = backStackEntry?.destination?.route?.startsWith("main") == true
        // The effect is keyed on onMain, so it re-runs only when the user crosses into or out of a
        // main route.
        LaunchedEffect(onMain) {
            if (onMain) viewModel.startDeviceMonitoring() else viewModel.stopDeviceMonitoring()
        }

        val navigateToOnboarding by viewModel.navigateToOnboarding.collectAsState()
        // The flag is reset after navigating; otherwise it would stay true and a later request
        // would not change the key or restart this effect.
        LaunchedEffect(navigateToOnboarding) {
            if (navigateToOnboarding) {
                // popUpTo the graph id with inclusive clears the whole back stack, so Back cannot
                // return to the screen that was left.
                navController.navigate("onboarding?page=0&error=1") {
                    popUpTo(navController.graph.id) { inclusive = true }
                }
                viewModel.resetNavigateToOnboarding()
            }
        }

        // Collection lasts while SessionWatcher is in composition and is cancelled when it leaves.
        LaunchedEffect(Unit) {
            // The event comes from OkHttp's thread; navigation happens on the main thread.
            withContext(Dispatchers.Main.immediate) {
                DefaultLogoutHandler.logoutEvents.collect {
                    // Each emitted event navigates; no reset is needed because this is a stream of
                    // events, not a flag.
                    navController.navigate("login?expiredData=1") {
                        popUpTo(navController.graph.id) { inclusive = true }
                    }
                }
            }
        }
    }

    private fun askForPermissions() {
        // VpnService.prepare returns an Intent only when the user has not yet consented, and null
        // otherwise, so no dialog appears once consent exists.
        VpnService.prepare(this)?.let { vpnConsentLauncher.launch(it) }
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu); older versions
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}


/**
 * Fills the screen with the theme's vertical gradient, then tiles the icon pattern over it on a
 * square grid eight cells wide.
 */
@Composable
fun ShamVPNBackground(
        modifier: Modifier = Modifier,)
{
    val colors = LocalShamVPNColors.current

    // Two entries share one drawable, at rows 0 and 11, each spanning 10 by 8 cells.
    val icons = remember {
        listOf(
            PositionedIcon(R.drawable.one, 0, 0, colSpan = 10, rowSpan = 8),
            PositionedIcon(R.drawable.one, 0, 11, colSpan = 10, rowSpan = 8),
        )
    }

    // The pattern height is the lowest row any icon reaches: max(0+8, 11+8) = 19; an empty list
    // gives 0.
    val patternRows = remember(icons) {
        icons.maxOfOrNull { it.startRow + it.rowSpan } ?: 0
    }

    // painterResource is composable, so painters are resolved here and not inside the draw lambda;
    // keying by resId collapses both entries into one painter.
    val iconPainters = icons.associate { it.resId to painterResource(it.resId) }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(colors.bgGradientStart, colors.bgGradientEnd))
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Example: width 1080 gives a 135px cell; height 2400 gives 2400/135 = 17 whole rows,
            // plus 1 = 18 rows; cycles = 18/19 + 1 = 1.
            val columns = 8f
            val cellSize = size.width / columns
            val cellHeight = cellSize
            val screenRows = (size.height / cellHeight).toInt() + 1
            // Repeat the icon pattern vertically until the screen is covered
            val cycles = (screenRows / patternRows).plus(1)

            repeat(cycles) { cycle ->
                val rowOffset = cycle * patternRows

                icons.forEach { icon ->
                    val absoluteRow = icon.startRow + rowOffset
                    // With 18 screen rows, the second icon at row 11 is drawn; an icon starting at
                    // row 18 or lower down is skipped.
                    if (absoluteRow >= screenRows) return@forEach

                    val painter = iconPainters[icon.resId] ?: return@forEach
                    val intrinsic = painter.intrinsicSize
                    // Without a usable intrinsic size the aspect ratio below cannot be computed.
                    if (intrinsic == Size.Unspecified || intrinsic.width <= 0f) return@forEach

                    val left = icon.startCol * cellSize
                    val top = absoluteRow * cellHeight
                    if (top > size.height) return@forEach

                    // With a 135px cell the box is 1350 by 1080, a target aspect of 1.25.
                    val maxW = cellSize * icon.colSpan
                    val maxH = cellHeight * icon.rowSpan
                    val iconAspect = intrinsic.width / intrinsic.height
                    val targetAspect = maxW / maxH

                    val drawW: Float
                    val drawH: Float

                    // The aspect ratio is kept: a square icon (1.0 < 1.25) takes the full 1080
                    // height and is 1080 wide.
                    if (iconAspect > targetAspect) {
                        // Icon is wider than cell area → fit width
                        drawW = maxW
                        drawH = maxW / iconAspect
                    } else {
                        // Icon is taller than cell area → fit height
                        drawH = maxH
                        drawW = maxH * iconAspect
                    }

                    // The drawing is centered in its box: for that square icon offsetX = 0 + (1350
                    // - 1080) / 2 = 135.
                    val offsetX = left + (maxW - drawW) / 2f
                    val offsetY = top + (maxH - drawH) / 2f

                    // Painter.draw paints from the scope's origin, so translating moves it to the
                    // computed offset.
                    translate(offsetX, offsetY) {
                        with(painter) {
                            // The tint replaces the drawable's own colors with the theme's
                            // iconTint.
                            draw(
                                size = Size(drawW, drawH),
                                colorFilter = ColorFilter.tint(colors.iconTint)
                            )
                        }
                    }
                }
            }
        }
    }
}
