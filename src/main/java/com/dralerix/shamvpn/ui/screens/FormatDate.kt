package com.dralerix.shamvpn.ui.screens

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

private val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH)

/**
 * Date and time for expiry lines, e.g. "2025-01-31 12:00". Digits stay Latin in both languages.
 */
fun formatDate(date: LocalDateTime): String = date.format(dateFormatter)
