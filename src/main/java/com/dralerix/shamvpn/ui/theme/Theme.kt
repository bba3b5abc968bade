/*
 * Chooses a Material colour scheme and the app's background colours for light or dark mode, and
 * provides both to the content. A screen that reads LocalShamVPNColors outside ShamVPNTheme gets
 * the light set, which is the static default.
 */
package com.dralerix.shamvpn.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// The app's colours (res/values/colors.xml).
private val Purple200 = Color(0xFFBB86FC)
private val Purple500 = Color(0xFF6200EE)
private val Purple700 = Color(0xFF3700B3)
private val Teal200 = Color(0xFF03DAC5)
private val Teal700 = Color(0xFF018786)

/**
 * Colours of the app's own background: the gradient behind every screen and the tint of the
 * pattern drawn over it (ShamVPNBackground).
 */
@Immutable
data class ShamVPNColors(
    val bgGradientStart: Color,
    val bgGradientEnd: Color,
    val iconTint: Color
)

/**
 * The tints are nearly transparent: 6% alpha in light mode and 8% in dark, so the pattern barely
 * shows over the gradient.
 */
private val LightShamVPNColors = ShamVPNColors(
    bgGradientStart = Color(0xFFF3EEFF),
    bgGradientEnd = Color(0xFFE0F7F5),
    iconTint = Purple500.copy(alpha = 0.06f)
)

private val DarkShamVPNColors = ShamVPNColors(
    bgGradientStart = Color(0xFF1B1530),
    bgGradientEnd = Color(0xFF0E2624),
    iconTint = Purple200.copy(alpha = 0.08f)
)

/**
 * As a static local, a new value recomposes the whole provided subtree instead of tracking each
 * reader; here the value only changes with dark mode.
 */
val LocalShamVPNColors = staticCompositionLocalOf { LightShamVPNColors }

@Composable
fun ShamVPNTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Only primary, secondary and tertiary are set; every other role keeps Material's default for
    // that mode.
    val colorScheme = if (darkTheme) {
        darkColorScheme(primary = Purple200, secondary = Teal200, tertiary = Teal700)
    } else {
        lightColorScheme(primary = Purple500, secondary = Teal700, tertiary = Purple700)
    }
    CompositionLocalProvider(
        LocalShamVPNColors provides if (darkTheme) DarkShamVPNColors else LightShamVPNColors
    ) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
