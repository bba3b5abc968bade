package com.dralerix.shamvpn.ui.screens

import androidx.compose.runtime.MutableState

private suspend fun clearDebounceAfterDelay(debounceState: MutableState<Boolean>) {
    // Flag stays true for 2000 ms; cancelling first leaves it true.
    kotlinx.coroutines.delay(2000)
    debounceState.value = false
}
