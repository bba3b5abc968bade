/*
 * Turns the view model's socialMediaData map into tappable contact cards. contactLinks reads the
 * "email", "tg" and "wa" keys in that fixed order, skips missing or blank values, and pairs each
 * with a display text and an Intent. The screen rebuilds that list on each recomposition and
 * starts a card's Intent from the composition's Context when tapped. If no installed app handles
 * the Intent, the ActivityNotFoundException is caught and reported through showLaunchErrorSnackbar
 * in the remembered scope.
 */
package com.dralerix.shamvpn.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs

/**
 * One contact: its glyph, whether the glyph is in the solid font, the text shown and what opens it.
 */
private data class ContactLink(val icon: String, val isSolidFont: Boolean, val text: String, val intent: Intent)

/**
 * The e-mail opens a mail app; Telegram and WhatsApp open their web links, which their apps claim.
 * A missing or blank contact is left out.
 */
private fun contactLinks(socialMedia: Map<String, String?>): List<ContactLink> = listOfNotNull(
    socialMedia["email"]?.takeIf { it.isNotBlank() }?.let {
        // The address goes into the mailto URI as stored, and ACTION_SENDTO with a mailto URI
        // matches only apps that handle sending mail.
        ContactLink(FontAwesomeIcons.ENVELOPE, true, it, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$it")))
    },
    socialMedia["tg"]?.takeIf { it.isNotBlank() }?.let {
        // The stored handle is appended to the path unchanged, so a value that begins with "@"
        // keeps it. The card text is always the raw stored value, also for WhatsApp, whose link
        // keeps only digits, turning "+1 555 0100" into the path 15550100. isDigit also accepts
        // non-Latin digits such as Arabic-Indic ones, which pass into that path unchanged.
        ContactLink(FontAwesomeIcons.TELEGRAM, false, it, Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/$it")))
    },
    socialMedia["wa"]?.takeIf { it.isNotBlank() }?.let {
        // wa.me takes the number as digits only, without "+" or spaces.
        ContactLink(FontAwesomeIcons.WHATSAPP, false, it, Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/${it.filter(Char::isDigit)}")))
    }
)

/**
 * Shows a full-screen spinner while isLoading is true, otherwise an intro line followed by one
 * card per entry that contactLinks returns.
 */
@Composable
fun ContactSupportScreen(
    navController: NavController,
    viewModel: ContactSupportViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val currentLanguage by LanguagePrefs.getLanguage(context).collectAsState("ar")
    // May be null; orEmpty below then yields only the intro text.
    val socialMedia by viewModel.socialMediaData.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Looked up during composition because the click handler is not composable and cannot call
    // stringResource.
    val launchErrorMsg = stringResource(R.string.Settings_launch_error)

    Scaffold(
        topBar = {
            TopAppBar(
                title = ContactSupportScreenSingletons.contactUsTitle,
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        FontAwesomeIcon(
                            text = if (currentLanguage == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT
                        )
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = ContactSupportScreenSingletons.contactSnackbar) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        if (isLoading) {
            // The spinner replaces the whole list, so no card can be tapped until loading ends.
            Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(stringResource(R.string.ContactUsScreen_intro), style = MaterialTheme.typography.bodyLarge)
                // Rebuilt on every recomposition, which is cheap for at most three entries; a map
                // with none of the three keys leaves only the intro.
                contactLinks(socialMedia.orEmpty()).forEach { link ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                try {
                                    context.startActivity(link.intent)
                                } catch (e: ActivityNotFoundException) {
                                    // Only ActivityNotFoundException is caught, so any other
                                    // failure from startActivity still propagates. The helper
                                    // receives the scope because the click handler cannot suspend.
                                    showLaunchErrorSnackbar(scope, snackbarHostState, launchErrorMsg)
                                }
                            },
                        shape = RoundedCornerShape(12.dp),
                        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                    ) {
                        Row(
                            modifier = Modifier.padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // The envelope comes from the solid font and the two brand glyphs do
                            // not, as contactLinks set isSolidFont.
                            FontAwesomeIcon(text = link.icon, isSolidFont = link.isSolidFont)
                            Text(link.text, style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                }
            }
        }
    }
}
