/*
 * Renders SubscriptionViewModel's cartState, one object holding isLoading, error and invoices, and
 * calls loadCart on entry and from the retry button. The Box chooses a single content from that
 * state. Only the list case builds rows, through CartItemContent, which gets the invoices along
 * with the nav controller, coroutine scope and snackbar host, so row actions can navigate and post
 * messages in this Scaffold. The back button pops only when a screen is below and disables itself
 * after the first pop.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs

/**
 * Lists the user's unpaid invoices, with loading, error and empty states. Each invoice can be
 * paid or shown as a QR code to share; Delete only says that deleting is not available yet.
 */
@Composable
fun CartScreen(
    navController: NavController,
    viewModel: SubscriptionViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // The scope and snackbar host are not used by the screen body; they are passed to the rows so
    // messages from a row appear in this screen's SnackbarHost.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Collected as State, so each new cartState object recomposes the screen and re-evaluates the
    // branch below.
    val cartState by viewModel.cartState.collectAsState()
    // "ar" is used until the stored language emits; it only picks the back arrow glyph.
    val language by LanguagePrefs.getLanguage(context).collectAsState("ar")
    // Cleared on the first back tap so a quick second tap cannot pop a second screen.
    var canGoBack by remember { mutableStateOf(true) }

    // Runs each time the screen enters composition, so coming back from a checkout reloads the
    // list.
    LaunchedEffect(Unit) {
        viewModel.loadCart()
    }

    // No containerColor is set, so unlike the screens here that pass Transparent, the Scaffold
    // paints the theme's default background.
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsCartScreenKt.cartTitleText,
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (navController.previousBackStackEntry != null) {
                                // Nothing happens on the start destination, where there is no
                                // entry below, and the button stays enabled.
                                canGoBack = false
                                navController.popBackStack()
                            }
                        },
                        enabled = canGoBack
                    ) {
                        FontAwesomeIcon(text = if (language == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.Center
        ) {
            when {
                // Loading hides any error or old list, and an error hides the list.
                cartState.isLoading -> {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator()
                        Text(
                            text = stringResource(R.string.cart_loading),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                cartState.error != null -> {
                    // The error text is shown as the view model gives it, centred and in the
                    // theme's error colour, with padding so long messages wrap inside the screen.
                    Column(
                        modifier = Modifier.padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // cartState comes from a delegated property, so Kotlin will not smart-cast
                        // error to non-null through it; orEmpty supplies the String that Text
                        // needs.
                        Text(
                            text = cartState.error.orEmpty(),
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center
                        )
                        // Retry makes the same loadCart call as the entry effect.
                        Button(
                            onClick = { viewModel.loadCart() },
                            content = ComposableSingletonsCartScreenKt.cartRetryButtonContent
                        )
                    }
                }

                // Reached only when not loading and without an error, so the empty message never
                // covers a failed or running load.
                cartState.invoices.isEmpty() -> {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        FontAwesomeIcon(
                            text = FontAwesomeIcons.SHOPPING_CART,
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f),
                            size = 48.sp
                        )
                        Text(
                            text = stringResource(R.string.cart_empty),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = stringResource(R.string.cart_empty_description),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                else -> {
                    // Read once into a local, so the count, the key and type lookups and the row
                    // content all see the same list instance during this pass.
                    val invoices = cartState.invoices
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Built from the same invoices, so the index given to Content is a
                        // position in that list. Keys come from each invoice's uuid, and two
                        // invoices with the same uuid would make LazyColumn throw.
                        val itemContent = CartItemContent(invoices, navController, scope, snackbarHostState)
                        // Rows are keyed by the invoice uuid and share one content type.
                        items(
                            count = invoices.size,
                            key = ItemKeyMapper({ it.uuid }, invoices),
                            contentType = ItemTypeMapper({ null }, invoices)
                        ) { index ->
                            itemContent.Content(this, index)
                        }
                    }
                }
            }
        }
    }
}
