package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dralerix.shamvpn.R

/** Title and text of each intro page, in order. */
private val onboardingPages = listOf(
    R.string.Onboarding_welcome_title to R.string.Onboarding_welcome_string,
    R.string.Onboarding_unrestricted_access_title to R.string.Onboarding_unrestricted_access_string,
    R.string.Onboarding_stay_private_title to R.string.Onboarding_stay_private_string,
    R.string.Onboarding_get_started_title to R.string.Onboarding_get_started_string,
)

/**
 * The intro pages, starting at initialPage, with the way on to log in or sign up. A non-zero
 * error shows why the user was sent back here: 1 for an ended session, any other value for a
 * general error.
 */
@Composable
fun OnboardingScreen(navController: NavController, initialPage: Int, error: Int) {
    val snackbarHostState = remember { SnackbarHostState() }
    val pagerState = rememberPagerState(
        initialPage = initialPage.coerceIn(0, onboardingPages.lastIndex)
    ) { onboardingPages.size }
    var showMenu by remember { mutableStateOf(false) }

    val errorMessage = stringResource(
        if (error == 1) R.string.Onboarding_expired_message else R.string.Onboarding_error_message
    )
    LaunchedEffect(error) {
        if (error != 0) snackbarHostState.showSnackbar(errorMessage)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = AppNameText,
                actions = {
                    IconButton(onClick = { showMenu = !showMenu }, content = onboardingMenuIcon)
                    DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.Shared_Settings_title)) },
                            onClick = {
                                showMenu = false
                                navController.navigate("settings?hideBtn=false")
                            }
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = onboardingSnackbar) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
                val (title, text) = onboardingPages[page]
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(title),
                        style = MaterialTheme.typography.headlineMedium,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = stringResource(text),
                        modifier = Modifier.padding(top = 16.dp),
                        style = MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Center
                    )
                }
            }

            Row(
                modifier = Modifier.padding(vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                repeat(onboardingPages.size) { index ->
                    val color = if (index == pagerState.currentPage) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.outlineVariant
                    }
                    Box(modifier = Modifier.size(8.dp).background(color, CircleShape))
                }
            }

            Button(
                onClick = { navController.navigate("login") },
                modifier = Modifier.fillMaxWidth(),
                content = loginButtonText
            )
            OutlinedButton(
                onClick = { navController.navigate("authAction/SIGNUP") },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                content = signupButtonText
            )
        }
    }
}
