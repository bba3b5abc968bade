/*
 * Registers the app's screens as Navigation Compose destinations keyed by string routes and hosts
 * them in a NavHost. Each destination reads its route arguments from its back stack entry, falling
 * back to the declared defaults, and hands them to its screen together with the shared
 * navController. Screens move between destinations by navigating on that same controller with
 * these route strings. The caller picks which route opens first.
 */
package com.dralerix.shamvpn.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.NavHost
import androidx.navigation.navArgument
import com.dralerix.shamvpn.data.model.AuthActionEnum
import com.dralerix.shamvpn.ui.screens.ActivationModes
import com.dralerix.shamvpn.ui.screens.ActivationScreen
import com.dralerix.shamvpn.ui.screens.AuthActionScreen
import com.dralerix.shamvpn.ui.screens.BroadcastsScreen
import com.dralerix.shamvpn.ui.screens.CartScreen
import com.dralerix.shamvpn.ui.screens.CheckoutScreen
import com.dralerix.shamvpn.ui.screens.ContactSupportScreen
import com.dralerix.shamvpn.ui.screens.LoginScreen
import com.dralerix.shamvpn.ui.screens.MainScreen
import com.dralerix.shamvpn.ui.screens.MyQrCodesScreen
import com.dralerix.shamvpn.ui.screens.NotificationsScreen
import com.dralerix.shamvpn.ui.screens.OnboardingScreen
import com.dralerix.shamvpn.ui.screens.QrDisplayScreen
import com.dralerix.shamvpn.ui.screens.SettingsScreen
import com.dralerix.shamvpn.ui.screens.StoreScreen
import com.dralerix.shamvpn.ui.screens.VpnSettingsScreen

@Composable
fun NavGraph(
    navController: NavHostController,
    startDestination: String
) {
    // The builder lambda is remembered per controller, so NavHost gets the same graph definition
    // on every recomposition and a new one only when a different navController is passed in.
    val composableGraph: NavGraphBuilder.() -> Unit = remember(navController) {
        {
            composable("notifications") {  NotificationsScreen(navController = navController) }
            composable("broadcasts") {  BroadcastsScreen(navController = navController) }

            // Define initialPage and error as optional query parameters
            composable(
                route = "onboarding?page={page}&error={error}",
                arguments = listOf(
                    navArgument("page") { type = NavType.IntType; defaultValue = 0 },
                    navArgument("error") { type = NavType.IntType; defaultValue = 0 }
                )
            ) { backStackEntry ->
                val page = backStackEntry.arguments?.getInt("page") ?: 0
                // Optional query arguments fall back to their declared defaults, so navigating to
                // "onboarding?page=2" yields page 2 and error 0. The elvis fallback only applies
                // when the arguments bundle itself is null.
                val error = backStackEntry.arguments?.getInt("error") ?: 0
                OnboardingScreen(
                    navController = navController,
                    initialPage = page,
                    error = error
                )
            }

            composable(
                route = "login?expiredData={expiredData}",
                arguments = listOf(
                    navArgument("expiredData") { type = NavType.IntType; defaultValue = 0 }
                )
            ) { backStackEntry ->
                val expiredData = backStackEntry.arguments?.getInt("expiredData") ?: 0
                // Plain "login" gives expiredData 0. Whatever value arrives is passed to the
                // screen's error parameter, not under its route name.
                LoginScreen(
                    navController = navController,
                    error = expiredData
                )
            }

            composable(
                route = "authAction/{type}",
                arguments = listOf(
                    navArgument("type") { type = NavType.StringType; defaultValue = "SIGNUP" }
                )
            ) { backStackEntry ->
                val typeString = backStackEntry.arguments?.getString("type") ?: "SIGNUP"
                // The path segment must exactly match an AuthActionEnum constant name, including
                // case, because valueOf throws for any other string. So "authAction/SIGNUP"
                // resolves to SIGNUP.
                val type = AuthActionEnum.valueOf(typeString)
                AuthActionScreen(navController = navController, type = type)
            }

            composable(
                route = "main?missing={missing}",
                arguments = listOf(
                    navArgument("missing") { type = NavType.IntType; defaultValue = 0 }
                )
            ) { backStackEntry ->
                val missing = backStackEntry.arguments?.getInt("missing") ?: 0
                // The route name "missing" maps to the missingDeviceId parameter. "main?missing=1"
                // passes 1, and a bare "main" passes 0.
                MainScreen(
                    navController = navController,
                    missingDeviceId = missing
                )
            }

            composable("servers"    ) {  VpnSettingsScreen(navController = navController) }

            composable(
                route = "qr?mode={mode}",
                arguments = listOf(
                    navArgument("mode") { type = NavType.StringType; defaultValue = ActivationModes.ACTIVATION }
                )
            ) { backStackEntry ->
                val mode = backStackEntry.arguments?.getString("mode") ?: ActivationModes.ACTIVATION
                // The mode string is passed through unchanged. When the query value is omitted,
                // ActivationScreen receives ActivationModes.ACTIVATION.
                ActivationScreen(navController = navController, mode = mode)
            }
            composable("support") {  ContactSupportScreen(navController = navController) }

            composable(
                route = "settings?hideBtn={hideBtn}",
                arguments = listOf(
                    navArgument("hideBtn") { type = NavType.BoolType; defaultValue = false }
                )
            ) { backStackEntry ->
                val hideBtn = backStackEntry.arguments?.getBoolean("hideBtn") ?: false
                // The query key hideBtn feeds the hideBackBtn parameter. "settings?hideBtn=true"
                // passes true, and a bare "settings" passes false.
                SettingsScreen(navController = navController,hideBackBtn = hideBtn)
            }

            composable(
                route = "subscribe?isMain={isMain}",
                arguments = listOf(
                    navArgument("isMain") { type = NavType.BoolType; defaultValue = true }
                )
            ) { backStackEntry ->
                val isMain = backStackEntry.arguments?.getBoolean("isMain") ?: true
                // The default is true, so a bare "subscribe" opens the store as the main screen.
                // Only "subscribe?isMain=false" changes that.
                StoreScreen(navController = navController, isMainScreen = isMain)
            }

            composable("cart") {  CartScreen(navController = navController) }
            composable("my_qr_codes") { MyQrCodesScreen(navController = navController) }

            composable(
                route = "qr_display?data={data}",
                arguments = listOf(
                    navArgument("data") { 
                        // With no data in the route, QrDisplayScreen receives an empty string. The
                        // payload itself travels inside the route as a query value, so it has to
                        // survive URI parsing.
                        defaultValue = ""
                        // No type specified, so it defaults to StringType
                    }
                )
            ) { backStackEntry ->
                val data = backStackEntry.arguments?.getString("data") ?: ""
                QrDisplayScreen(data = data, navController = navController)
            }

            composable(
                route = "checkout_by_uuid/{uuid}",
                arguments = listOf(navArgument("uuid") { type = NavType.StringType })
            ) { backStackEntry ->
                val uuid = backStackEntry.arguments?.getString("uuid")
                // The uuid is a required path segment with no default. If the arguments are
                // somehow missing, nothing is composed for this destination rather than opening a
                // checkout without an invoice.
                if (uuid != null) {
                    CheckoutScreen(invoiceUuid = uuid, navController = navController)
                }
            }
        }
    }

    // NavHost runs the remembered builder to create the graph and shows startDestination first.
    // That route has to match one of the routes registered above.
    NavHost(
        navController = navController, 
        startDestination = startDestination, 
        builder = composableGraph
    )
}
