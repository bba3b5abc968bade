package com.dralerix.shamvpn.ui.screens

import android.util.Patterns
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs
import kotlinx.coroutines.launch

/**
 * The string id of the first problem with the typed e-mail and password, or null when both pass.
 * The minimum of 8 characters is the one Login_pass_min_length states.
 */
internal fun loginInputError(email: String, password: String): Int? = when {
    !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> R.string.Login_invalid_email
    password.length < 8 -> R.string.Login_pass_min_length
    else -> null
}

/**
 * Where a login goes next, or null for the two results that stay here with a message.
 */
internal fun loginDestination(status: LoginStatus): String? = when (status) {
    LoginStatus.WRONG_CREDENTIALS, LoginStatus.INTERNAL_DEVICE_ERROR -> null
    LoginStatus.NO_SUBSCRIPTIONS -> "subscribe"
    LoginStatus.ACTIVE_SUBSCRIPTION -> "main?missing=1"
    LoginStatus.DEVICE_REGISTERED -> "main?missing=0"
}

/**
 * error is 1 when the app sent the user here because the stored session expired.
 */
@Composable
fun LoginScreen(
    navController: NavController,
    error: Int = 0,
    viewModel: AuthViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val currentLanguage by LanguagePrefs.getLanguage(context).collectAsState("ar")
    val isLoading by viewModel.isLoading.collectAsState()

    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // stringResource works only inside composition, so the messages are resolved here.
    val expiredMessage = stringResource(R.string.Login_expired_message)
    val authError = stringResource(R.string.Login_auth_error)
    val internalError = stringResource(R.string.Login_internal_error)
    val resources = LocalResources.current

    LaunchedEffect(error) {
        if (error == 1) {
            showSnackbarMessage(snackbarHostState, expiredMessage)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = LoginScreenSingletons.loginTitle,
                navigationIcon = {
                    // Login can be the first screen (an expired session), with nothing to go back to.
                    if (navController.previousBackStackEntry != null) {
                        IconButton(onClick = { navController.popBackStack() }) {
                            FontAwesomeIcon(
                                text = if (currentLanguage == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT
                            )
                        }
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = LoginScreenSingletons.loginSnackbar) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = LoginScreenSingletons.loginEmailLabel,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = LoginScreenSingletons.loginPasswordLabel,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth()
            )
            Button(
                onClick = {
                    val trimmedEmail = email.trim()
                    val inputError = loginInputError(trimmedEmail, password)
                    if (inputError != null) {
                        scope.launch { showSnackbarMessage(snackbarHostState, resources.getString(inputError)) }
                        return@Button
                    }
                    viewModel.login(trimmedEmail, password) { status ->
                        val destination = loginDestination(status)
                        if (destination != null) {
                            // Main and the store are top screens: nothing stays beneath them.
                            navController.navigate(destination) {
                                popUpTo(navController.graph.id) { inclusive = true }
                            }
                        } else {
                            val msg = if (status == LoginStatus.WRONG_CREDENTIALS) authError else internalError
                            scope.launch { showSnackbarMessage(snackbarHostState, msg) }
                        }
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.Login_btn))
                }
            }
            TextButton(
                onClick = { navController.navigate("authAction/FORGOT_PASSWORD") },
                content = LoginScreenSingletons.forgotQuestionButtonText
            )
            TextButton(
                onClick = { navController.navigate("authAction/SIGNUP") },
                content = LoginScreenSingletons.createAccountButtonText
            )
        }
    }
}
