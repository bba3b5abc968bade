package com.dralerix.shamvpn

import androidx.annotation.DrawableRes

/**
 * Positions are in grid cells; ShamVPNBackground makes each cell one eighth of the canvas width.
 */
data class PositionedIcon(
    @DrawableRes val resId: Int,
    val startCol: Int,      // leftmost grid column
    val startRow: Int,      // topmost grid row
    val colSpan: Int = 1,   // number of columns this icon occupies
    val rowSpan: Int = 1,   // number of rows this icon occupies
    val scaleToFill: Boolean = false,
)
