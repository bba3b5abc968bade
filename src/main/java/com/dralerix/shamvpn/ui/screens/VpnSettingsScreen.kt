/*
 * Lets the user choose a country from the list ServerSelectionViewModel reports as available. The
 * view model owns the list, the loading flag, the error text and the current choice. This screen
 * only collects them and calls selectCountry or refreshCountries. The body shows exactly one of
 * three things, in this order of priority: a spinner, an empty state with a retry button, or the
 * list. Each time errorMessage changes to a non-null text, it is shown as a snackbar.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs

/**
 * Lists the countries that have active servers, with "all countries" first. A tap saves the choice
 * at once; the main screen reads it again when it resumes.
 */
@Composable
fun VpnSettingsScreen(
    navController: NavController,
    viewModel: ServerSelectionViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Kept as State objects, since CountryItem takes them that way. Until the stored language
    // emits, "ar" is assumed, as on the main screen.
    val language = LanguagePrefs.getLanguage(context).collectAsState(initial = "ar")
    val selectedCountry = viewModel.selectedCountry.collectAsState()
    val availableCountries by viewModel.availableCountries.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // Resolved during composition so the refresh handlers can pass the text to refreshCountries.
    val fetchServersError = stringResource(R.string.VpnSettings_fetch_servers_err)

    val snackbarHostState = remember { SnackbarHostState() }
    // Only the back tap changes this, and only to false, so the button stays disabled once it has
    // been used.
    var showBack by remember { mutableStateOf(true) }

    // Keyed on errorMessage, so the same text twice in a row is shown once. A new text cancels a
    // snackbar still waiting and shows the new one.
    LaunchedEffect(errorMessage) {
        errorMessage?.let { snackbarHostState.showSnackbar(it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = VpnSettingsScreenComposableSingletons.vpnSettingsTitleText,
                navigationIcon = {
                    IconButton(
                        onClick = {
                            // One-shot, so a quick second tap cannot pop the main screen too.
                            if (navController.previousBackStackEntry != null) {
                                showBack = false
                                navController.popBackStack()
                            }
                        },
                        enabled = showBack
                    ) {
                        // Arabic gets the opposite arrow glyph so the arrow points the right way in
                        // a right-to-left layout.
                        FontAwesomeIcon(text = if (language.value == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT)
                    }
                },
                actions = {
                    IconButton(
                        onClick = { viewModel.refreshCountries(fetchServersError) },
                        enabled = !isLoading,
                        content = VpnSettingsScreenComposableSingletons.refreshIcon
                    )
                }
            )
        },
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                snackbar = VpnSettingsScreenComposableSingletons.vpnSettingsSnackbar
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.Center
        ) {
            when {
                // Loading takes priority, so the old list is hidden during a refresh.
                isLoading -> CircularProgressIndicator()
                // Every attempt failed, or no server is active: offer a retry instead of a list.
                availableCountries.isEmpty() -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = stringResource(R.string.VpnSettings_load_servers_err),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Button(
                        onClick = { viewModel.refreshCountries(fetchServersError) },
                        content = VpnSettingsScreenComposableSingletons.vpnSettingsRetryButtonContent
                    )
                }
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // A null choice means any country; the main screen then picks one at random.
                    item {
                        // A fixed first row, selected whenever the view model's choice is null.
                        SelectableCountryItem(
                            text = stringResource(R.string.VpnSettings_all_countries),
                            isSelected = selectedCountry.value == null,
                            onClick = { viewModel.selectCountry(null) }
                        )
                    }
                    // Rows are addressed by index. CountryItem receives the whole list and the
                    // State objects, not their current values.
                    items(availableCountries.size) { index ->
                        CountryItem(availableCountries, index, viewModel, language, selectedCountry)
                    }
                }
            }
        }
    }
}

/**
 * One row of the country list. The whole row is the click target; the radio button only shows
 * the selection.
 */
@Composable
fun SelectableCountryItem(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // selectable with Role.RadioButton gives accessibility services radio semantics on the row
    // itself.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = isSelected, onClick = onClick, role = Role.RadioButton)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null onClick keeps the button out of touch handling, so only the row reacts and a tap
        // is not handled twice.
        RadioButton(selected = isSelected, onClick = null)
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = text, style = MaterialTheme.typography.bodyLarge)
    }
}
