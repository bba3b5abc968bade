/*
 * Lists time filter choices with their label resources and turns each into a lower time bound as
 * an ISO-8601 UTC string, or null for ALL.
 */
package com.dralerix.shamvpn.ui.screens

import com.dralerix.shamvpn.R
import java.util.Calendar

enum class TimeFilter(val stringRes: Int) {
    ALL(stringRes = R.string.all),
    LAST_WEEK(stringRes = R.string.last_week),
    LAST_MONTH(stringRes = R.string.last_month);

    fun toCreatedAfter(): String? {
        val calendar = Calendar.getInstance()
        return when (this) {
            ALL -> null
            LAST_WEEK -> {
                // Moves back seven days from the current moment; Instant.toString then prints the
                // result in UTC, ending in Z.
                calendar.add(Calendar.DAY_OF_YEAR, -7)
                calendar.time.toInstant().toString()
            }

            LAST_MONTH -> {
                // Uses a fixed 30 days rather than one calendar month, so the bound does not
                // depend on the month's length.
                calendar.add(Calendar.DAY_OF_YEAR, -30)
                calendar.time.toInstant().toString()
            }
        }
    }

    fun toStartAfter(): String? {
        val calendar = Calendar.getInstance()
        return when (this) {
            ALL -> null
            LAST_WEEK -> {
                calendar.add(Calendar.DAY_OF_YEAR, -7)
                calendar.time.toInstant().toString()
            }

            LAST_MONTH -> {
                calendar.add(Calendar.DAY_OF_YEAR, -30)
                calendar.time.toInstant().toString()
            }
        }
    }
}
