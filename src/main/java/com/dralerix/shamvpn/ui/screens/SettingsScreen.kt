/*
 * Shows the account's encoded user and device ids, the device uuid and the subscription details,
 * plus the language choice, a support link and log out. All account data comes from
 * SettingsViewModel.settingsElementData. Each row shows only when its value is non-null, while the
 * purchase button always shows. The language picker runs on a local state that mirrors the stored
 * language through a collector started once; a pick writes that state first, then saves in a
 * coroutine. Log out goes through a view model callback: an empty failure text clears the whole
 * back stack and opens onboarding, and any other text is shown in a snackbar.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.IdObfuscator
import com.dralerix.shamvpn.utils.LanguagePrefs
import kotlinx.coroutines.launch

/**
 * This is the menu order, Arabic then English; each pair holds the stored code and its label
 * resource.
 */
private val languages = listOf("ar" to R.string.Settings_lang_ar, "en" to R.string.Settings_lang_en)

@Composable
fun SettingsScreen(
    navController: NavController,
    hideBackBtn: Boolean = false,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // settings is null until the view model has data. Every row below reads it with ?., so a null
    // hides rows instead of failing.
    val settings by viewModel.settingsElementData.collectAsState()
    // While this is true, the log out button is disabled.
    val isLoading by viewModel.isLoading.collectAsState()
    val copiedMessage = stringResource(R.string.qr_display_copied)

    // Follows the stored language; a pick shows at once, before it is saved.
    val selectedLanguage = remember { mutableStateOf("ar") }
    // Keyed on Unit, so the collector starts once and runs for as long as the screen stays
    // composed. Each stored value passes through SelectedLanguageUpdater into selectedLanguage.
    LaunchedEffect(Unit) {
        val updateSelectedLanguage = SelectedLanguageUpdater(selectedLanguage)
        LanguagePrefs.getLanguage(context).collect { updateSelectedLanguage(it) }
    }
    var languageMenuExpanded by remember { mutableStateOf(false) }

    // Each id is encoded once (the padding is random), so the text shown is the text copied.
    val userId = settings?.client?.userId
    // A different id is encoded again, while recompositions with the same id keep the remembered
    // text.
    val encodedUserId = remember(userId) { userId?.let { IdObfuscator.encodeId(it) } }
    val deviceId = settings?.device?.deviceId
    val encodedDeviceId = remember(deviceId) { deviceId?.let { IdObfuscator.encodeId(it) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = SettingsScreenComposableSingletons.settingsTitleText,
                navigationIcon = {
                    if (!hideBackBtn) {
                        // No back button is drawn at all when hideBackBtn is true. When it is
                        // drawn, the pop has no one-shot guard.
                        IconButton(onClick = { navController.popBackStack() }) {
                            // The glyph follows selectedLanguage, so it flips as soon as a
                            // language is picked, before the save finishes.
                            FontAwesomeIcon(
                                text = if (selectedLanguage.value == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT
                            )
                        }
                    }
                }
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState, snackbar = SettingsScreenComposableSingletons.settingsSnackbar)
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            SettingsCard(stringResource(R.string.Settings_user_info_title)) {
                // This row appears only once settings has a client with a userId. Copy writes the
                // encoded text, which is the same string shown.
                encodedUserId?.let { id ->
                    SettingsInfoRow(stringResource(R.string.Settings_user_id), id) {
                        TextButton(
                            onClick = {
                                scope.launch {
                                    // A copier is built on each tap and called with (). The
                                    // snackbar follows only after that call returns.
                                    UserIdCopier(id, clipboard)()
                                    showCopiedMessage(snackbarHostState, copiedMessage)
                                }
                            },
                            content = SettingsScreenComposableSingletons.copyUserIdButtonContent
                        )
                    }
                }
                encodedDeviceId?.let { id ->
                    SettingsInfoRow(stringResource(R.string.Settings_device_id), id) {
                        TextButton(
                            onClick = {
                                scope.launch {
                                    DeviceIdCopier(id, clipboard)()
                                    showCopiedMessage(snackbarHostState, copiedMessage)
                                }
                            },
                            content = SettingsScreenComposableSingletons.copyDeviceIdButtonContent
                        )
                    }
                }
                // The uuid row has no copy action and shows the value as stored, not encoded.
                settings?.device?.uuid?.let {
                    SettingsInfoRow(stringResource(R.string.Settings_device_uuid), it)
                }
            }

            SettingsCard(stringResource(R.string.Settings_subscription_info_title)) {
                // The three subscription rows appear together or not at all, depending on whether
                // sub is null.
                settings?.sub?.let { sub ->
                    SettingsInfoRow(stringResource(R.string.Settings_sub_start), formatDate(sub.startTime))
                    SettingsInfoRow(stringResource(R.string.Settings_sub_end), formatDate(sub.endTime))
                    SettingsInfoRow(stringResource(R.string.Settings_devices_num), sub.devicesNumber.toString())
                }
                // Shown even when there is no subscription. The route passes isMain=false to the
                // subscribe screen.
                Button(
                    onClick = { navController.navigate("subscribe?isMain=false") },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(R.string.Settings_purchase))
                }
            }

            SettingsCard(stringResource(R.string.Settings_lang)) {
                ExposedDropdownMenuBox(
                    expanded = languageMenuExpanded,
                    onExpandedChange = { languageMenuExpanded = it }
                ) {
                    // A read-only field that anchors the menu. Any value other than "en" shows the
                    // Arabic label.
                    OutlinedTextField(
                        value = stringResource(
                            if (selectedLanguage.value == "en") R.string.Settings_lang_en else R.string.Settings_lang_ar
                        ),
                        onValueChange = {},
                        readOnly = true,
                        label = SettingsScreenComposableSingletons.settingsLanguageLabelText,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = languageMenuExpanded) },
                        modifier = Modifier
                            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth()
                    )
                    ExposedDropdownMenu(
                        expanded = languageMenuExpanded,
                        onDismissRequest = { languageMenuExpanded = false }
                    ) {
                        // Each pair is split into the stored code and its label resource.
                        languages.forEach { (lang, name) ->
                            DropdownMenuItem(
                                text = { Text(stringResource(name)) },
                                onClick = {
                                    languageMenuExpanded = false
                                    onLanguageSelected(selectedLanguage, lang)
                                    // MainActivity follows the saved language, so strings and
                                    // layout direction change without recreating it.
                                    scope.launch { LanguageSaver(context, lang, snackbarHostState)() }
                                }
                            )
                        }
                    }
                }
            }

            SettingsCard(stringResource(R.string.Settings_contact_us)) {
                OutlinedButton(
                    onClick = { navController.navigate("support") },
                    modifier = Modifier.fillMaxWidth(),
                    content = SettingsScreenComposableSingletons.contactUsButtonText
                )
            }

            // The failure callback decides where to go next; this handler only starts the request.
            Button(
                onClick = {
                    viewModel.logOut { failure ->
                        // An empty text means the stored session is gone.
                        if (failure.isEmpty()) {
                            // popUpTo the graph id with inclusive set removes every entry, so back
                            // from onboarding cannot return to settings.
                            navController.navigate("onboarding?page=0") {
                                popUpTo(navController.graph.id) { inclusive = true }
                            }
                        } else {
                            // The failure text is shown as given, without a string resource.
                            scope.launch { showSnackbarMessage(snackbarHostState, failure) }
                        }
                    }
                },
                enabled = !isLoading,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.Settings_btn_log_out))
            }
        }
    }
}

/**
 * A titled card whose content runs in a ColumnScope, so children sit 8 dp apart under the title.
 */
@Composable
private fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/**
 * Label above value on the leading side, taking all free width through weight(1f), with the
 * optional action at the end. The default action draws nothing.
 */
@Composable
private fun SettingsInfoRow(label: String, value: String, action: @Composable () -> Unit = {}) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.bodyMedium)
        }
        action()
    }
}
