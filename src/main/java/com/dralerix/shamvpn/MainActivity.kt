package com.dralerix.shamvpn

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.res.painterResource
import com.dralerix.shamvpn.ui.theme.LocalShamVPNColors

@Composable
fun ShamVPNBackground(
        modifier: Modifier = Modifier,)
{
    val colors = LocalShamVPNColors.current

    val icons = remember {
        listOf(
            PositionedIcon(R.drawable.one, 0, 0, colSpan = 10, rowSpan = 8),
            PositionedIcon(R.drawable.one, 0, 11, colSpan = 10, rowSpan = 8),
        )
    }

    // Height of one pattern repeat in rows: the lowest icon bottom, here 11 + 8 = 19.
    val playbackRows = remember(icons) {
        icons.maxOfOrNull { it.startRow + it.rowSpan } ?: 0
    }

    // painterResource is composable, so painters are resolved here rather than inside the Canvas
    // draw block. Keying by resId shares one painter between icons that use the same drawable.
    val iconPainters = icons.associate { it.resId to painterResource(it.resId) }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(colors.bgGradientStart, colors.bgGradientEnd))
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val columns = 8f
            val cellSize = size.width / columns
            val cellHeight = cellSize * 1f
            // The extra row covers a partial row at the bottom, e.g. 1080x2340 gives cellSize 135
            // and 17 + 1 = 18 rows.
            val screenRows = (size.height / cellHeight).toInt() + 1
            // Repeat the icon pattern vertically until the screen is covered
            val cycles = (screenRows / playbackRows).plus(1)

            // With 18 screen rows and a 19-row pattern, 18 / 19 + 1 = 1 cycle.
            repeat(cycles) { cycle ->
                val rowOffset = cycle * playbackRows

                icons.forEach { icon ->
                    val absoluteRow = icon.startRow + rowOffset
                    // Icons starting at or below the last visible row are skipped; one starting
                    // above it may still extend past the bottom.
                    if (absoluteRow >= screenRows) return@forEach

                    val painter = iconPainters[icon.resId] ?: return@forEach
                    val intrinsic = painter.intrinsicSize
                    // Painters without an intrinsic size have no aspect ratio to fit, so they are
                    // not drawn.
                    if (intrinsic == Size.Unspecified || intrinsic.width <= 0f) return@forEach

                    val left = icon.startCol * cellSize
                    val top = absoluteRow * cellHeight
                    if (top > size.height) return@forEach

                    val maxW = cellSize * icon.colSpan
                    val maxH = cellHeight * icon.rowSpan
                    val iconAspect = intrinsic.width / intrinsic.height
                    // For 10x8 cells this is 1.25, so a square icon fits by height and draws 8
                    // cells wide.
                    val targetAspect = maxW / maxH

                    val drawW: Float
                    val drawH: Float

                    if (iconAspect > targetAspect) {
                        // Icon is wider than cell area → fit width
                        drawW = maxW
                        drawH = maxW / iconAspect
                    } else {
                        // Icon is taller than cell area → fit height
                        drawH = maxH
                        drawW = maxH * iconAspect
                    }

                    // Centres the fitted icon inside its cell area on both axes.
                    val offsetX = left + (maxW - drawW) / 2f
                    val offsetY = top + (maxH - drawH) / 2f

                    translate(offsetX, offsetY) {
                        with(painter) {
                            draw(
                                size = Size(drawW, drawH),
                                colorFilter = ColorFilter.tint(colors.iconTint)
                            )
                        }
                    }
                }
            }
        }
    }
}
