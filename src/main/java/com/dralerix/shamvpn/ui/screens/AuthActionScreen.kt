/*
 * Binds the view model's step and isLoading flows to one form and sends its fields back through
 * requestOtp and verifyOtp, whose results arrive in callbacks. Step 1 shows e-mail and password,
 * and any other step shows the code field. verifyOtp still sends the e-mail typed in step 1, so
 * all three fields are held together in remembered state rather than per form. Failures and the
 * final success are shown as snackbars launched in the remembered coroutine scope, and success on
 * the code step then returns to the login route.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.data.model.AuthActionEnum
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs
import kotlinx.coroutines.launch

/**
 * Sign-up and password reset share two steps: the e-mail and the (new) password ask the server for
 * a code, then the code confirms the account or the new password. The view model's step says which
 * form shows.
 */
@Composable
fun AuthActionScreen(
    navController: NavController,
    type: AuthActionEnum,
    viewModel: AuthActionViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Until the stored language emits, "ar" is assumed; here it only chooses which way the back
    // arrow points, right for Arabic and left otherwise.
    val currentLanguage by LanguagePrefs.getLanguage(context).collectAsState("ar")
    val isLoading by viewModel.isLoading.collectAsState()
    // An Int where 1 is the e-mail and password form; the form below treats every other value as
    // the code step.
    val step by viewModel.step.collectAsState()

    // Held here rather than per form, so the e-mail survives the switch to step 2 and is sent
    // again with the code.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var otp by remember { mutableStateOf("") }

    // Resolved during composition because stringResource is composable and cannot be called inside
    // the result callbacks that show these messages.
    val errorMessage = stringResource(R.string.AuthAction_error)
    val successMessage = stringResource(R.string.AuthAction_success)
    // Every other AuthActionEnum value takes the password-reset title, label and button text.
    val isSignup = type == AuthActionEnum.SIGNUP

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        stringResource(
                            when {
                                // The code step is checked first, so sign-up and reset share one
                                // title once the code is asked for.
                                step == 2 -> R.string.AuthAction_title_otp
                                isSignup -> R.string.AuthAction_title_signup
                                else -> R.string.AuthAction_title_forgot_pass
                            }
                        )
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        FontAwesomeIcon(
                            text = if (currentLanguage == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT
                        )
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = authActionSnackbar) },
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
            if (step == 1) {
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it },
                    label = authActionEmailText,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = {
                        Text(stringResource(if (isSignup) R.string.AuthAction_password else R.string.AuthAction_new_password))
                    },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                OutlinedTextField(
                    value = otp,
                    onValueChange = { otp = it },
                    label = authActionOtpText,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The same button serves both steps; because step is a delegated State, the click
            // reads its value at the moment of the tap to pick the request.
            Button(
                onClick = {
                    if (step == 1) {
                        // A successful request moves the view model to step 2.
                        viewModel.requestOtp(type, email.trim(), password) { result ->
                            if (!result.isSuccess()) {
                                // Only failure is handled here. The snackbar call is launched in
                                // the remembered scope, which Compose cancels when the screen
                                // leaves composition.
                                scope.launch { showSnackbarMessage(snackbarHostState, errorMessage) }
                            }
                        }
                    } else {
                        // The e-mail is trimmed as in the request, and the code is trimmed too, so
                        // stray spaces around a pasted code are dropped; the step 1 password went
                        // untrimmed, keeping any edge spaces.
                        viewModel.verifyOtp(type, email.trim(), otp.trim()) { result ->
                            scope.launch {
                                if (result.isSuccess()) {
                                    // The message shows before leaving, as the new account or
                                    // password is used on the login form.
                                    showSnackbarMessage(snackbarHostState, successMessage)
                                    // Back to the login form when it is below, else a new one in
                                    // place of this screen.
                                    if (!navController.popBackStack("login?expiredData={expiredData}", inclusive = false)) {
                                        // popBackStack returns false when no entry with that exact
                                        // route pattern is on the stack, as when this screen was
                                        // opened without a login below it. Login is then pushed,
                                        // and popUpTo with inclusive true removes this screen, so
                                        // Back cannot reopen a finished form. Both strings must
                                        // match the route patterns registered in the nav graph,
                                        // not filled-in routes.
                                        navController.navigate("login") {
                                            popUpTo("authAction/{type}") { inclusive = true }
                                        }
                                    }
                                } else {
                                    // Nothing here changes the step or clears the field, so the
                                    // entered code stays for another try.
                                    showSnackbarMessage(snackbarHostState, errorMessage)
                                }
                            }
                        }
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) {
                // While loading, the button is also disabled, so a second tap cannot start a
                // parallel request; the spinner takes the label's place.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Text(
                        stringResource(
                            when {
                                step == 2 -> R.string.AuthAction_btn_verify_otp
                                isSignup -> R.string.AuthAction_btn_signup
                                else -> R.string.AuthAction_continue
                            }
                        )
                    )
                }
            }
        }
    }
}
