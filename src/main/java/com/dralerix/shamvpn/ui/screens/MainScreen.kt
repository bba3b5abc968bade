/*
 * Renders the app's home screen in Jetpack Compose. It shows a status card with the connect
 * button, top-bar shortcuts with unread badges, an optional rating card, an update dialog and a
 * blocking progress overlay. State flows in from MainViewModel and MainServerSelectionViewModel
 * through collectAsState, and user actions go back to them as method calls, while the
 * NavController handles moving between destinations. Localized error strings are resolved during
 * composition and handed on as plain text, because stringResource is composable and cannot be
 * called from click handlers or the view model. Startup loads run once per entry into composition,
 * the selected country is re-read on every resume, and each error message goes to the snackbar and
 * is then cleared.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs
import com.dralerix.shamvpn.utils.getCountryName
import kotlinx.coroutines.launch

/**
 * serverViewModel is scoped to the main back-stack entry, so any destination requesting it from
 * that entry gets the same instance. getBackStackEntry matches the route pattern as registered,
 * and throws if main is not on the back stack, so the entry is looked up once and remembered: the
 * screen still recomposes while it leaves after main was popped.
 */
@Composable
fun MainScreen(
    navController: NavController,
    missingDeviceId: Int = 0,
    mainViewModel: MainViewModel = hiltViewModel(),
    serverViewModel: MainServerSelectionViewModel = hiltViewModel(remember(navController) { navController.getBackStackEntry("main?missing={missing}") })
) {
    // This one context serves the language preference read, toggleVpn, and the store and website
    // openers in the update dialog callbacks.
    val context = LocalContext.current
    // Until the stored preference emits, language is "ar", so country names are first looked up
    // with the Arabic flag set to true. A different stored value switches the names on the next
    // emission.
    val language by LanguagePrefs.getLanguage(context).collectAsState(initial = "ar")
    // All six texts are resolved here during composition because stringResource is composable. The
    // effects and the click handler below pass them on as plain strings, so they reflect the
    // locale as of the last recomposition.
    val deviceIdResolutionError = stringResource(R.string.MainScreen_device_id_resolution_error)
    val deviceDataError = stringResource(R.string.MainScreen_device_data_error)
    val noResponsiveServers = stringResource(R.string.MainScreen_no_responsive_servers)
    val fetchServersFailure = stringResource(R.string.MainScreen_fetch_servers_failure)
    val vpnPermissionError = stringResource(R.string.MainScreen_vpn_permission_error)
    val resolveDeviceIdFailure = stringResource(R.string.MainScreen_resolve_device_id_failure)

    // Remembered so that queued snackbars survive recomposition. The error effect and the back
    // handler both post to this one host, which shows messages one at a time.
    val snackbarHostState = remember { SnackbarHostState() }
    // Coroutines started in this scope are cancelled only when MainScreen leaves composition, not
    // when a keyed LaunchedEffect restarts.
    val coroutineScope = rememberCoroutineScope()

    // ViewModel state
    val connectionState by mainViewModel.connectionState.collectAsState()
    // The server is read only for the connected detail text. The country comes from the other view
    // model and is also forwarded to toggleVpn.
    val selectedServer by mainViewModel.selectedWgServer.collectAsState()
    val selectedCountry by serverViewModel.selectedCountry.collectAsState()
    // These four flags gate the main button. The two loading flags also gate the menu, the server
    // list button and the full-screen overlay.
    val isDeviceIdResolved by mainViewModel.isDeviceIdResolved.collectAsState()
    val isResolvingDeviceId by mainViewModel.isResolvingDeviceId.collectAsState()
    val errorMessage by mainViewModel.errorMessage.collectAsState()
    val isLoadingServers by mainViewModel.isLoadingServers.collectAsState()
    val notificationCount by mainViewModel.notificationCount.collectAsState()
    val broadcastCount by mainViewModel.broadcastCount.collectAsState()
    val pendingRatePrompt by mainViewModel.pendingRatePrompt.collectAsState()
    val appUpdateState by mainViewModel.appUpdateState.collectAsState()

    // Handle missingDeviceId and errorMessage
    LaunchedEffect(missingDeviceId) {
        mainViewModel.handleMissingDeviceId(missingDeviceId,resolveDeviceIdFailure)
    }
    // Runs on every ON_RESUME, the first one and each later return, so the selected country is
    // fetched again each time rather than only at first composition.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        serverViewModel.refreshSelectedCountry()
    }
    // Keyed on the message; the error is cleared once its snackbar is dismissed, so the same text
    // posted again later shows again. The snackbar runs in the screen's scope, not this effect's,
    // so a newer message doesn't cancel the one on screen. Instead the host queues it. The value
    // is re-read when the coroutine starts, so the text shown is whatever is current then.
    LaunchedEffect(errorMessage) {
        // Null means no error is pending. Once the error is cleared, this effect restarts with
        // null and does nothing.
        errorMessage?.let {
            coroutineScope.launch {
                mainViewModel.errorMessage.value?.let {
                    showSnackbarAndClearError(snackbarHostState, it, mainViewModel)
                }
            }
        }
    }

    // Data loading on initial launch
    LaunchedEffect(Unit) {
        // The four loads are called in this order once when MainScreen enters composition. The
        // Unit key stops recompositions from repeating them, but leaving and re-entering
        // composition runs them again.
        mainViewModel.loadApplicationData()
        mainViewModel.loadNotificationCount()
        mainViewModel.loadBroadcastCount()
        mainViewModel.loadRatePrompt()
    }

    // Back button handling
    val message = stringResource(R.string.Shared_exit_message)
    // Holds the time, in epoch milliseconds, of the last press that showed the exit snackbar.
    // Starting at 0 sends the first press into the snackbar branch, since its difference from 0 is
    // far above 3000.
    var backPressedTime by remember { mutableLongStateOf(0L) }
    BackHandler(enabled = false) {
        val currentTime = System.currentTimeMillis()
        // Worked case: a press at t=10000 stores 10000 and shows the message. A press at 12500 is
        // 2500 ms later, under 3000, so the activity finishes; a press at 13500 would instead
        // store 13500 and show the message again. Nothing finishes if navController.context is not
        // a ComponentActivity.
        if (currentTime - backPressedTime < 3000) {
            (navController.context as? ComponentActivity)?.finish()
        } else {
            backPressedTime = currentTime
            coroutineScope.launch {
                snackbarHostState.showSnackbar(message)
            }
        }
    }
    // The Box stacks its children in call order, so the update dialog call and the loading
    // overlay, placed after the Scaffold, draw above it.
    Box(Modifier.fillMaxSize()) {
        // The transparent container lets whatever lies behind this screen show through in place of
        // a theme background.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = ComposableSingletonsMainScreenKt.homeTitleText,
                    actions = {
                        // Notifications
                        BadgedBox(
                            badge = {
                                if (notificationCount > 0) {
                                    // A badge appears only for counts above zero; a zero or
                                    // negative count leaves the icon bare.
                                    Badge { Text(notificationCount.toString()) }
                                }
                            }
                        ) {
                            IconButton(
                                onClick = {
                                    navController.navigate("notifications")
                                },
                                content = ComposableSingletonsMainScreenKt.notificationsIcon
                            )
                        }
                        BadgedBox(
                            badge = {
                                if (broadcastCount > 0) {
                                    Badge { Text(broadcastCount.toString()) }
                                }
                            }
                        ) {
                            IconButton(
                                onClick = {
                                    navController.navigate("broadcasts")
                                },
                                content = ComposableSingletonsMainScreenKt.broadcastsIcon
                            )
                        }
                        // Menu visibility state
                        var expanded by remember { mutableStateOf(false) }

                        // Menu
                        IconButton(
                            onClick = { expanded = !expanded },
                            enabled = !isLoadingServers && !isResolvingDeviceId, // Disable while loading
                            content = ComposableSingletonsMainScreenKt.menuIcon
                        )
                        DropdownMenu(
                            expanded = expanded,
                            onDismissRequest = { expanded = false }
                        ) {
                            // The menu closes after navigating. launchSingleTop stops a tap from
                            // adding a second settings entry when settings is already on top of
                            // the back stack.
                            DropdownMenuItem(
                                text = ComposableSingletonsMainScreenKt.settingsMenuItemText,
                                onClick = {
                                    navController.navigate("settings") { launchSingleTop = true }
                                    expanded = false
                                }
                            )
                        }
                    }
                )
            },
            snackbarHost = {
                SnackbarHost(
                    hostState = snackbarHostState,
                    snackbar = ComposableSingletonsMainScreenKt.mainSnackbar
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                // Setting alpha to 1f makes the card surface fully opaque, whatever transparency
                // the theme's surface color carries.
                Card(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 24.dp)
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(28.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 1f)
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        val vpnStatus = stringResource(R.string.MainScreen_vpn_status)

                        // ERROR shares the connect label with DISCONNECTED, so after a failure the
                        // same button starts a new attempt. CONNECTING shows the connecting text
                        // even though the button is disabled in that state.
                        val buttonText = when (connectionState) {
                            VpnConnectionState.DISCONNECTED, VpnConnectionState.ERROR -> stringResource(R.string.MainScreen_connect)
                            VpnConnectionState.CONNECTING -> stringResource(R.string.MainScreen_connecting_status)
                            VpnConnectionState.CONNECTED -> stringResource(R.string.MainScreen_disconnect)
                        }
                        // ERROR falls into the else branch here and reads as disconnected in the
                        // status line.
                        val statusText =stringResource(
                            when (connectionState) {
                                VpnConnectionState.CONNECTING -> R.string.MainScreen_connecting_status
                                VpnConnectionState.CONNECTED -> R.string.MainScreen_connected
                                else -> R.string.MainScreen_disconnected
                            }
                        )
                        // Branch order sets the precedence. CONNECTED with a known server shows
                        // the server and its country, while CONNECTED with a null server falls
                        // through to the country branches. CONNECTING shows the connecting text.
                        // Otherwise a null selectedCountry means all countries, and any other
                        // value names that country; for example, DISCONNECTED with selectedCountry
                        // 5 takes the last branch.
                        val detailText = when {
                            connectionState == VpnConnectionState.CONNECTED && selectedServer != null -> {
                                // The null check in this branch's own condition is what makes !!
                                // hold here. selectedServer is a delegated local, so Kotlin does
                                // not smart-cast it.
                                val server = selectedServer!!
                                // getCountryName can return null, and then the raw country number
                                // is printed instead. The Arabic flag is true only when the
                                // preference is exactly "ar".
                                val countryName = getCountryName(server.country.toInt(),language == "ar")
                                stringResource(
                                    R.string.MainScreen_vpn_status_connected_detail,
                                    server.name,
                                    countryName ?: server.country.toString()
                                )
                            }
                            connectionState == VpnConnectionState.CONNECTING -> {
                                stringResource(R.string.MainScreen_connecting_status)
                            }
                            selectedCountry == null -> {
                                stringResource(R.string.MainScreen_vpn_status_all_countries)
                            }
                            else -> {
                                val countryName = getCountryName(selectedCountry,language == "ar")
                                stringResource(
                                    R.string.MainScreen_vpn_status_specific_country,
                                    countryName ?: selectedCountry.toString()
                                )
                            }
                        }
                        // Joins the fixed label and the state word with a colon, giving one status
                        // line.
                        Text(
                            text = "$vpnStatus: $statusText",
                            color = MaterialTheme.colorScheme.primary
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // Capped at two lines with an ellipsis, so long server or country names
                        // are cut off rather than making the card taller.
                        Text(
                            text = detailText,
                            color = MaterialTheme.colorScheme.primary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,

                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(modifier = Modifier.height(24.dp))
                        // toggleVpn receives every resolved error string, the route's
                        // missingDeviceId and the current country. The button is disabled while
                        // connecting, before the device id is resolved and during either loading
                        // phase, so this click cannot reach toggleVpn in those states.
                        Button(
                            modifier = Modifier
                                .fillMaxWidth(0.6f)
                                .height(56.dp),
                            onClick = {
                                mainViewModel.toggleVpn(
                                    context,
                                    deviceIdResolutionError,
                                    vpnPermissionError,
                                    fetchServersFailure,
                                    deviceDataError,
                                    noResponsiveServers,
                                    missingDeviceId,
                                    selectedCountry,
                                    resolveDeviceIdFailure
                                )
                            },
                            enabled = connectionState != VpnConnectionState.CONNECTING
                                    && isDeviceIdResolved && !isLoadingServers && !isResolvingDeviceId,
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            Text(buttonText, style = MaterialTheme.typography.titleMedium)
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        // launchSingleTop stops a second servers entry from being added when it is
                        // already on top. This button has only the loading gate, not the device id
                        // gate, so the server list can open before the device id is resolved.
                        OutlinedButton(
                            modifier = Modifier
                                .fillMaxWidth(0.6f)
                                .height(50.dp),
                            onClick = {
                                navController.navigate("servers") { launchSingleTop = true }
                            },
                            shape = RoundedCornerShape(12.dp),
                            enabled = !isLoadingServers && !isResolvingDeviceId, // Disable while loading
                            content = ComposableSingletonsMainScreenKt.selectCountriesButtonText
                        )
                    }
                }
                // The two replies are told apart only by responseStatus. "Later" also sends rating
                // 1, which equals a one-star rating.
                pendingRatePrompt?.let { ratePrompt ->
                    RateUsCard(
                        onLater = {
                            mainViewModel.respondToRatePrompt(
                                promptId = ratePrompt.id,
                                responseStatus = 0,
                                rating = 1
                            )
                        },
                        onRate = { rating ->
                            mainViewModel.respondToRatePrompt(
                                promptId = ratePrompt.id,
                                responseStatus = 1,
                                rating = rating
                            )
                        }
                    )
                }
            }
        }

        // Copying appUpdateState into a local val lets the is check smart-cast it to
        // UpdateAvailable for the dialog. Every other state renders nothing.
        when (val state = appUpdateState) {
            is AppUpdateState.UpdateAvailable -> {
                // The dialog stays as long as the state remains UpdateAvailable. Only the skip
                // callback calls dismissUpdate; the store and website callbacks leave any state
                // change to the view model.
                AppUpdateDialog(
                    updateState = state,
                    onPlayStoreClick = { mainViewModel.openPlayStore(context) },
                    onWebsiteClick = { mainViewModel.openWebsite(context) },
                    onSkipClick = { mainViewModel.dismissUpdate() }
                )
            }
            else -> Unit
        }

        // This is composed last, so it covers the card and the top bar, and the empty clickable
        // consumes taps so nothing underneath reacts. The update Dialog opens in its own window
        // and so still appears above this overlay.
        if (isLoadingServers || isResolvingDeviceId) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable {}, // Capture touches
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    strokeWidth = 4.dp
                )
            }
        }
    }
}

/**
 * Shows the update prompt as a card inside a Dialog. When isForceUpdate is true, back presses,
 * outside taps and onDismissRequest are all ignored and the skip button is left out. Only the
 * store and website actions remain, and the dialog goes away only when the caller stops composing
 * it.
 */
@Composable
fun AppUpdateDialog(
    updateState: AppUpdateState.UpdateAvailable,
    onPlayStoreClick: () -> Unit,
    onWebsiteClick: () -> Unit,
    onSkipClick: () -> Unit
) {
    val isForceUpdate = updateState.isForceUpdate

    // Under force update this lambda does nothing, on top of the two disabled dismiss properties.
    // Otherwise any dismissal counts as skipping and calls onSkipClick.
    Dialog(
        onDismissRequest = {
            if (isForceUpdate) Unit else onSkipClick()
        },
        properties = DialogProperties(
            dismissOnBackPress = !isForceUpdate,
            dismissOnClickOutside = !isForceUpdate
        )
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The wrench icon is drawn through FontAwesomeIcon at a fixed 38 dp box, the same
                // helper RateUsCard uses for its faces.
                FontAwesomeIcon(
                    text = FontAwesomeIcons.WRENCH,
                    modifier = Modifier.size(38.dp),
                    color = MaterialTheme.colorScheme.primary
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The title and the message below both choose their string resource from the same
                // isForceUpdate flag, so they always describe the same mode.
                Text(
                    text = stringResource(
                        if (isForceUpdate) {
                            R.string.update_required_title
                        } else {
                            R.string.update_available_title
                        }
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall
                )

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = stringResource(
                        if (isForceUpdate) {
                            R.string.update_required_message
                        } else {
                            R.string.update_available_message
                        }
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(modifier = Modifier.height(28.dp))

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The store and website buttons appear in both modes, and their callbacks are
                    // passed through without closing the dialog here.
                    Button(
                        onClick = onPlayStoreClick,
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(vertical = 12.dp),
                        content = ComposableSingletonsMainScreenKt.updatePlayStoreButtonText
                    )

                    OutlinedButton(
                        onClick = onWebsiteClick,
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(vertical = 12.dp),
                        content = ComposableSingletonsMainScreenKt.updateWebsiteButtonText
                    )

                    // The skip button is the only element that depends on the flag. Without it, a
                    // forced update offers no way out through this dialog.
                    if (!isForceUpdate) {
                        TextButton(
                            onClick = onSkipClick,
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(vertical = 12.dp),
                            content = ComposableSingletonsMainScreenKt.updateSkipButtonText
                        )
                    }
                }
            }
        }
    }
}

/**
 * Offers the same three choices and force-update rules as AppUpdateDialog through a Material
 * AlertDialog, with all the buttons stacked in the confirm slot. It keeps AlertDialog's default
 * dialog properties, so under force update a dismissal is blocked only by the early return in
 * onDismissRequest.
 */
@Composable
fun OtherAppUpdateDialog(
    updateState: AppUpdateState.UpdateAvailable,
    onPlayStoreClick: () -> Unit,
    onWebsiteClick: () -> Unit,
    onSkipClick: () -> Unit
) {
    val isForceUpdate = updateState.isForceUpdate
    // return@AlertDialog exits only the dismiss lambda, so a back press or outside tap during a
    // forced update is simply dropped. Otherwise it calls onSkipClick.
    AlertDialog(
        onDismissRequest = {
            if (isForceUpdate) return@AlertDialog
            onSkipClick()
        },
        title = {
            Text(
                text = stringResource(
                    if (isForceUpdate) R.string.update_required_title
                    else R.string.update_available_title
                ),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall
            )
        },
        text = {
            Text(
                text = stringResource(
                    if (isForceUpdate) R.string.update_required_message
                    else R.string.update_available_message
                ),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
        },
        confirmButton = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The Column gives the store, website and optional skip buttons full width with 8
                // dp gaps inside the single confirmButton slot.
                Button(
                    onClick = onPlayStoreClick,
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsMainScreenKt.updateAlertPlayStoreButtonText
                )

                OutlinedButton(
                    onClick = onWebsiteClick,
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsMainScreenKt.updateAlertWebsiteButtonText
                )

                // The skip button shows only for optional updates, and its text is tinted with the
                // theme's secondary color.
                if (!isForceUpdate) {
                    TextButton(
                        onClick = onSkipClick,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.secondary
                        ),
                        content = ComposableSingletonsMainScreenKt.updateAlertSkipButtonText
                    )
                }
            }
        }
    )
}

/**
 * Collects a rating from 1 to 5 through five face icons and reports it through onRate, while
 * onLater is forwarded unchanged. The selection lives only in this card's remembered state, so it
 * resets to none whenever the card leaves composition.
 */
@Composable
fun RateUsCard(
    modifier: Modifier = Modifier,
    onLater: () -> Unit,
    onRate: (Int) -> Unit
) {
    // A value of 0 means no face has been chosen yet; picked ratings run from 1 to 5.
    var selectedRating by remember { mutableIntStateOf(0) }
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 10.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The star sits in a 56 dp circle filled with the primary color at 12% alpha, set
            // apart from the card surface behind it.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                FontAwesomeIcon(
                    text = FontAwesomeIcons.STAR,
                    modifier = Modifier.size(38.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.RateUs_title),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.RateUs_description),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(20.dp))

            // The color list lines up by index with icons: entry i colors the face for rating i+1.
            // Both lists must keep five entries in matching order, or colors[index] can go out of
            // range.
            val colors = listOf(
                Color(0xFFE57373),
                Color(0xFFFFB74D),
                Color(0xFFFFF176),
                Color(0xFFAED581),
                Color(0xFF81C784)
            )
            val icons = listOf(FontAwesomeIcons.FACE_ANGRY, FontAwesomeIcons.FACE_FROWN_OPEN, FontAwesomeIcons.FACE_MEH, FontAwesomeIcons.FACE_GRIN, FontAwesomeIcons.FACE_GRIN_HEARTS)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Every face up to and including the selection shows its own color, and the rest
                // use the outline color. Example: tapping index 2 sets the rating to 3, so indices
                // 0, 1 and 2 are active and indices 3 and 4 stay outlined.
                icons.forEachIndexed { index, icon ->
                    val isActive = index + 1 <= selectedRating
                    IconButton(
                        onClick = {
                            selectedRating = index + 1
                        },
                        modifier = Modifier.size(48.dp)
                    ) {
                        // The size is given in sp rather than dp, so the face glyphs scale with
                        // the user's font size inside the fixed 48 dp buttons.
                        FontAwesomeIcon(
                            text = icon,
                            color = if (isActive) colors[index] else MaterialTheme.colorScheme.outline,
                            size = 40.sp
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Later is always enabled, even before a face is picked, and calls onLater with no
                // rating of its own.
                OutlinedButton(
                    onClick = onLater,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    content = ComposableSingletonsMainScreenKt.rateLaterButtonText
                )
                // The button is disabled while the rating is 0, and the click checks again, so
                // onRate is never called with 0 from this card.
                Button(
                    onClick = { if (selectedRating > 0) onRate(selectedRating) },
                    modifier = Modifier.weight(1f),
                    enabled = selectedRating > 0,
                    shape = RoundedCornerShape(12.dp),
                    content = ComposableSingletonsMainScreenKt.rateSubmitButtonText
                )
            }
        }
    }
}
