/*
 * Declares two Font Awesome font families from bundled resources, and a composable that draws one
 * icon string as centred text in either family.
 */
package com.dralerix.shamvpn.utils

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.dralerix.shamvpn.R

/**
 * Built once at top level, so every icon shares this family object.
 */
val FontAwesome = FontFamily(
    Font(R.font.font_awesome_7_solid)
)

val FontAwesomeBrands = FontFamily(
    Font(R.font.font_awesome_7_brands)
)

@Composable
fun FontAwesomeIcon(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurface,
    size: TextUnit = 24.sp,
    isSolidFont: Boolean = true
) {
    // Because the glyph is drawn as Text, size acts as a font size, and color defaults to the
    // theme's onSurface.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = size,
        fontFamily = if (isSolidFont) FontAwesome else FontAwesomeBrands,
        textAlign = TextAlign.Center
    )
}
