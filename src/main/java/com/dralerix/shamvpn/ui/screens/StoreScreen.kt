/*
 * Renders the subscription store: a top bar with cart and QR-code actions (plus a settings menu on
 * the main screen), a list of purchasable plans driven by SubscriptionViewModel's state flows, and
 * buttons for redeeming a code, paying an invoice and contacting support. StoreScreen collects the
 * view model's loading state, plan list and badge counts, and picks what to draw from uiState
 * before it reads the plan list. A plan's buy or add-to-cart button does not act at once. It
 * stores the plan together with a continuation in pendingPlan, which opens an input dialog, and
 * the dialog's Skip or Apply then runs purchaseAndNavigateToCheckout or addToCartAndShowSnackbar
 * in a coroutine. Back handling depends on isMainScreen: the main screen needs two presses within
 * three seconds to finish the activity, and other screens pop the back stack once. PlanCard, the
 * two flag-to-text helpers and formatPrice turn one PurchasablePlan's flags, devices, days and
 * amount into the card's labels.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.data.model.PlanModel
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.math.RoundingMode

// Main Screen Composable
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoreScreen(
    navController: NavController,
    isMainScreen: Boolean,
    viewModel: SubscriptionViewModel = hiltViewModel()
) {

    // The context serves two purposes here: reading the language preference and finishing the
    // activity on a confirmed exit.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // The value is "ar" until the preference flow emits, so the first frame uses the
    // right-pointing back arrow. On this screen the language only chooses the arrow direction.
    val currentLanguage by LanguagePrefs.getLanguage(context).collectAsState("ar")
    // Each flow is collected as Compose state, so every new emission from the view model
    // recomposes the screen. The two counts drive the cart and QR badges.
    val plansState by viewModel.purchasablePlans.collectAsState()
    val uiState by viewModel.uiState.collectAsState()
    val unpaidCount by viewModel.unpaidCount.collectAsState()
    val unusedQrCount by viewModel.unusedQrCount.collectAsState()

    // Holds the chosen plan plus what to do with the dialog's answer: null when skipped, or the
    // typed text when applied. The dialog is shown exactly while this is non-null, and setting it
    // back to null closes it.
    var pendingPlan by remember { mutableStateOf<Pair<PurchasablePlan, (String?) -> Unit>?>(null) }
    // These strings are read here, during composition, because stringResource is a composable call
    // and cannot run inside the coroutines that the click handlers launch later.
    val exitInstructionMessage = stringResource(R.string.Shared_exit_message)
    // The starting value of 0 means no earlier press, so the first back press always falls outside
    // the 3-second window and only shows the hint.
    var lastBackPressTime by remember { mutableLongStateOf(0L) }
    // Starts true and is set false by the first pop, whether from system back or the top-bar
    // arrow. After that the arrow is disabled and back presses are ignored, so a second tap during
    // the pop cannot remove a further back-stack entry.
    var showBackToExit by remember { mutableStateOf(true) }
    val failedToCreateInvoiceMsg = stringResource(R.string.store_failed_create_invoice)
    val addedToCartMsg = stringResource(R.string.store_added_to_cart)
    val failedToAddToCartMsg = stringResource(R.string.store_failed_add_to_cart)


    // This handler takes over system back for as long as the screen is composed, so back does
    // nothing unless one of the branches below acts.
    BackHandler {
        if (isMainScreen) {
            val now = System.currentTimeMillis()
            // Example: presses at 10,000 ms and 12,500 ms differ by 2,500, which is under 3,000,
            // so the second press finishes the activity. A second press at 13,500 ms would instead
            // restart the window and show the hint again.
            val timeDiff = now - lastBackPressTime

            // The comparison is strict, so a press exactly 3,000 ms later still counts as a first
            // press. If the context is not a ComponentActivity, the as? cast yields null and the
            // confirmed press does nothing.
            if (timeDiff < 3000) {
                // Confirmed exit
                (context as? ComponentActivity)?.finish()
            } else {
                // Second press within 3 seconds exits
                lastBackPressTime = now
                // showSnackbar suspends until the snackbar is dismissed, so it runs in its own
                // coroutine instead of inside the handler.
                scope.launch {
                    snackbarHostState.showSnackbar(exitInstructionMessage)
                }
            }
        } else {
            // With no previous entry there is nowhere to pop to, so on a non-main screen that is
            // the root of the stack, back is consumed and ignored.
            if (navController.previousBackStackEntry != null) {
                if (showBackToExit) {
                    showBackToExit = false
                    navController.popBackStack()
                }
            }
        }
    }
    // The transparent container color means the Scaffold paints no background of its own behind
    // the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsStoreScreenKt.appNameText,
                navigationIcon = {
                    if (!isMainScreen) {
                        // Shown only off the main screen. It performs the same one-time pop as the
                        // back handler and shares the showBackToExit flag with it, so using either
                        // path disables the other.
                        IconButton(
                            onClick = {
                                if (navController.previousBackStackEntry != null) {
                                    showBackToExit = false
                                    navController.popBackStack()
                                }
                            },
                            enabled = showBackToExit,
                            ) {
                            // For Arabic, a right-to-left language, the arrow points right. Every
                            // other language gets the left arrow.
                            FontAwesomeIcon(
                                text = if (currentLanguage == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT
                            )
                        }
                    }
                },
                actions = {
                    // Cart Icon
                    BadgedBox(
                        badge = {
                            if (unpaidCount > 0) {
                                // The badge is left out when the count is zero, so no "0" bubble
                                // appears over the cart.
                                Badge { Text(unpaidCount.toString()) }
                            }
                        }
                    ) {
                        IconButton(
                            onClick = { navController.navigate("cart") },
                            content = ComposableSingletonsStoreScreenKt.cartIcon
                        )
                    }

                        // QR Icon
                        BadgedBox(
                            badge = {
                                if (unusedQrCount > 0) {
                                    Badge { Text(unusedQrCount.toString()) }
                                }
                            }
                        ) {
                            // Opens the user's QR code list. Its badge follows the same rule as
                            // the cart badge and appears only for a positive unusedQrCount.
                            IconButton(
                                onClick = { navController.navigate("my_qr_codes") },
                                content = ComposableSingletonsStoreScreenKt.qrCodesIcon
                            )
                        }
                        if (isMainScreen) {
                            // Settings Icon with Dropdown
                            var showMenu by remember { mutableStateOf(false) }

                            // Toggles the menu, so tapping the icon while the menu is open closes
                            // it. showMenu is remembered inside the isMainScreen branch, so it
                            // resets if that branch leaves composition.
                            IconButton(
                                onClick = { showMenu = !showMenu },
                                content = ComposableSingletonsStoreScreenKt.menuIcon
                            )

                            DropdownMenu(
                                expanded = showMenu,
                                onDismissRequest = { showMenu = false }
                            ) {
                                // Navigates with hideBtn=true, then collapses the menu so it is
                                // not still expanded when the user comes back.
                                DropdownMenuItem(
                                    text = ComposableSingletonsStoreScreenKt.sharedSettingsTitleText,
                                    onClick = {
                                        navController.navigate("settings?hideBtn=true")
                                        showMenu = false
                                    }
                                )
                            }
                        }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Benefits Card
            BenefitsCard()

            // Plans Section
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text(
                        stringResource(R.string.Subscribe_choose_your_plan),
                        style = MaterialTheme.typography.headlineMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )

                    // The state is matched first, and the plan list is read only in the else
                    // branch. As a result, plans are drawn only when the state is neither Loading
                    // nor Error.
                    when (val state = uiState) {
                        is PlansUiState.Loading -> {
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator()
                            }
                        }
                        is PlansUiState.Error -> {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(state.message, color = MaterialTheme.colorScheme.error)
                                // Retry only calls loadPlans. The screen then redraws from
                                // whatever uiState the view model emits next.
                                Button(
                                    onClick = { viewModel.loadPlans() },
                                    content = ComposableSingletonsStoreScreenKt.retryButtonText
                                )
                            }
                        }
                        else -> {
                            val plans = plansState
                            // An empty list outside the error state shows a message instead of an
                            // empty column.
                            if (plans.size == 0) {
                                Text(stringResource(R.string.Subscribe_no_plans_available))
                            } else {
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    // A plan is recommended only when both the 0x10 and 0x02 bits
                                    // are set. For example, flags 0x13 masked with 0x12 gives
                                    // 0x12, so the plan is recommended, while 0x10 gives 0x10, so
                                    // it is not. Both callbacks below only fill pendingPlan; the
                                    // purchase or cart call waits for the dialog.
                                    plans.forEach { plan ->
                                        // Family plan with yearly period (flags 0x10 and 0x02)
                                        val isRecommended = (plan.flags and 0x12uL) == 0x12uL
                                        PlanCard(
                                            plan = plan,
                                            isRecommended = isRecommended,
                                            onBuyNow = { selectedPlan ->
                                                pendingPlan = selectedPlan to { input ->
                                                    scope.launch {
                                                        // Launched in the screen's remembered coroutine
                                                        // scope, so the work is cancelled if StoreScreen
                                                        // leaves composition. The input argument is null
                                                        // when the user pressed Skip.
                                                        purchaseAndNavigateToCheckout(
                                                            viewModel,
                                                            selectedPlan,
                                                            input,
                                                            navController,
                                                            snackbarHostState,
                                                            failedToCreateInvoiceMsg
                                                        )
                                                    }
                                                }
                                            },
                                            onAddToCart = { selectedPlan ->
                                                pendingPlan = selectedPlan to { input ->
                                                    scope.launch {
                                                        // Follows the same pattern as buy-now. The success
                                                        // and failure messages resolved earlier are passed
                                                        // in, because the snackbar text cannot be looked up
                                                        // from inside the coroutine.
                                                        addToCartAndShowSnackbar(
                                                            viewModel,
                                                            selectedPlan,
                                                            input,
                                                            snackbarHostState,
                                                            addedToCartMsg,
                                                            failedToAddToCartMsg
                                                        )
                                                    }
                                                }
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Existing access options
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        stringResource(R.string.store_already_have_access),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    OutlinedButton(
                        onClick = { navController.navigate("qr") },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        content = ComposableSingletonsStoreScreenKt.redeemCodeButtonText
                    )
                    // Both buttons open the "qr" route. The mode=invoice query argument is the
                    // only thing that sets this one apart from the redeem button.
                    OutlinedButton(
                        onClick = { navController.navigate("qr?mode=invoice") },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        content = ComposableSingletonsStoreScreenKt.payInvoiceButtonText
                    )
                    // Support is linked only from the main screen, like the settings menu in the
                    // top bar.
                    if (isMainScreen) {
                        TextButton(
                            onClick = { navController.navigate("support") },
                            modifier = Modifier.fillMaxWidth(),
                            content = ComposableSingletonsStoreScreenKt.contactSupportButtonText
                        )
                    }
                }
            }

            // Trust Indicator
            TrustIndicator()

            // Trailing space so the last card does not sit flush against the end of the scroll
            // area.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }

    // Input dialog shown before buying a plan or adding it to the cart
    pendingPlan?.let { (_, onSubmit) ->
        val input = remember { mutableStateOf("") }
        // onDismissRequest does nothing, so tapping outside or pressing back keeps the dialog
        // open; only Cancel, Skip or Apply clear pendingPlan. The remembered input lives inside
        // the pendingPlan block, so it is dropped when the dialog closes, and the next plan starts
        // with an empty field.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // Cancel clears pendingPlan without calling the continuation, so neither the
                    // purchase nor the cart call happens.
                    TextButton(
                        onClick = { pendingPlan = null },
                        content = ComposableSingletonsStoreScreenKt.cancelButtonText
                    )
                    // pendingPlan is cleared before onSubmit runs, which closes the dialog.
                    // Passing null tells the continuation that no text was entered.
                    TextButton(
                        onClick = {
                            pendingPlan = null
                            onSubmit(null)
                        },
                        content = ComposableSingletonsStoreScreenKt.skipButtonText
                    )
                    // The button is disabled for blank text and the click handler checks again, so
                    // onSubmit never receives a blank string. The text is passed untrimmed, so "
                    // ABC " is sent with its spaces.
                    Button(onClick = {
                        if (input.value.isNotBlank()) {
                            pendingPlan = null
                            onSubmit(input.value)
                        }
                    }, enabled = input.value.isNotBlank(), content = ComposableSingletonsStoreScreenKt.applyButtonText)
                }
            },
            title = ComposableSingletonsStoreScreenKt.applyPromoText,
            text = {
                OutlinedTextField(
                    value = input.value,
                    onValueChange = { input.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = ComposableSingletonsStoreScreenKt.enterPromoText,
                    singleLine = true
                )
            }
        )
    }
}

/**
 * A fixed card with a surface-coloured container. Its content is the shared benefitsCardContent,
 * and it takes no data from the view model.
 */
@Composable
private fun BenefitsCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        content = ComposableSingletonsStoreScreenKt.benefitsCardContent
    )
}

/**
 * Built the same way as BenefitsCard, with the same shape, elevation and colour, but filled with
 * trustCardContent.
 */
@Composable
private fun TrustIndicator() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        content = ComposableSingletonsStoreScreenKt.trustCardContent
    )
}

/**
 * Draws one line: a primary-coloured CHECK icon at 20 sp next to the text, with both centred
 * vertically.
 */
@Composable
internal fun BenefitItem(text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        FontAwesomeIcon(
            text = FontAwesomeIcons.CHECK,
            color = MaterialTheme.colorScheme.primary,
            size = 20.sp
        )
        Text(text, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Draws one plan and reports each tap by passing the same plan back, so the caller decides what
 * buy-now and add-to-cart actually do.
 */
@Composable
fun PlanCard(
    plan: PurchasablePlan,
    isRecommended: Boolean = false,
    onBuyNow: (PurchasablePlan) -> Unit,
    onAddToCart: (PurchasablePlan) -> Unit
) {
    // Recommended plans get a thicker 3 dp primary outline. All others get a 1 dp outlineVariant
    // outline.
    val border = if (isRecommended)
        BorderStroke(3.dp, MaterialTheme.colorScheme.primary)
    else
        BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = border
    ) {
        // Content inside the card
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // “Recommended” badge
            if (isRecommended) {
                // RoundedCornerShape(50) rounds each corner by 50 percent of the size, which gives
                // a pill-shaped badge.
                Surface(
                    shape = RoundedCornerShape(50),
                    color = MaterialTheme.colorScheme.primary,
                    content = ComposableSingletonsStoreScreenKt.mostPopularText
                )
                // This spacer adds to the column's 16 dp spacing, so the gap below the badge is 16
                // + 8 + 16 = 40 dp.
                Spacer(modifier = Modifier.height(8.dp))
            }

            // Devices & Duration Info
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Type and period names come from string resources, so they follow the app language.
                Text(
                    text = "${getPlanTypeText(plan.flags)} ${getPlanPeriodTypeText(plan.flags)}".trim(),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                // The resource format strings receive the device count and the number of days. The
                // bullet between them is fixed in code, not in the resources.
                Text(
                    text = "${stringResource(R.string.Subscribe_n_devices, plan.devices)} • ${stringResource(R.string.Subscribe_n_days, plan.durationDays)}",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )

                // Price Info
                Text(
                    text = formatPrice(plan.rawAmount, plan.currency),
                    style = MaterialTheme.typography.headlineLarge,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
            }

            // Buy-now and add-to-cart both hand the plan to the caller, and neither button changes
            // any state inside the card.
            Button(
                onClick = { onBuyNow(plan) },
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(vertical = 12.dp),
                content = ComposableSingletonsStoreScreenKt.getStartedButtonText
            )
            OutlinedButton(
                onClick = { onAddToCart(plan) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp)
            ) {
                Text(stringResource(R.string.store_add_to_cart))
            }
        }
    }
}

/**
 * Checks the bits in a fixed order and the first match wins, so flags with both the single and
 * family bits set are labelled single. With no match it returns an empty string, and PlanCard's
 * trim removes the leftover space: "" plus " " plus the period text becomes just the period text.
 */
@Composable
private fun getPlanTypeText(flags: ULong): String {
    return when {
        (flags and PlanModel.PLAN_FLAGS_SINGLE.toULong()) != 0uL -> stringResource(R.string.type_single)
        (flags and PlanModel.PLAN_FLAGS_FAMILY.toULong()) != 0uL -> stringResource(R.string.type_family)
        (flags and PlanModel.PLAN_FLAGS_CUSTOM.toULong()) != 0uL -> stringResource(R.string.type_custom)
        else -> ""
    }
}

/**
 * Uses the same first-match order for the period bits: monthly is tested before yearly, then
 * custom period. If none is set, the result is an empty string, which PlanCard's trim absorbs.
 */
@Composable
private fun getPlanPeriodTypeText(flags: ULong): String {
    return when {
        (flags and PlanModel.PLAN_FLAGS_MONTHLY.toULong()) != 0uL -> stringResource(R.string.period_monthly)
        (flags and PlanModel.PLAN_FLAGS_YEARLY.toULong()) != 0uL -> stringResource(R.string.period_yearly)
        (flags and PlanModel.PLAN_FLAGS_CUSTOM_PERIOD.toULong()) != 0uL -> stringResource(R.string.period_custom)
        else -> ""
    }
}

// Formats a BigDecimal amount with two decimals followed by the currency.
private fun formatPrice(amount: BigDecimal, currency: String): String {
    // Always two decimals, rounding half up: 9.995 gives "10.00" and 5 gives "5.00", then a space
    // and the currency string as given.
    return amount.setScale(2, RoundingMode.HALF_UP).toString() + " " + currency
}
