package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.getCountryName

// Row of the country list; falls back to a generic label when the id has no known name
@Composable
internal fun LazyItemScope.CountryItem(
    items: List<Int>,
    itemIndex: Int,
    viewModel: ServerSelectionViewModel,
    language: State<String>,
    selectedCountry: State<Int?>
) {
    // itemIndex must be within items, or this throws.
    val countryId = items[itemIndex]
    // Arabic names only for exactly "ar"; any other language uses the default names.
    val countryName = getCountryName(countryId, language.value == "ar")
        ?: stringResource(R.string.VpnSettings_unknown_country_id, countryId)
    // A null selection leaves every row unselected.
    val isSelected = selectedCountry.value == countryId
    SelectableCountryItem(
        text = countryName,
        isSelected = isSelected,
        onClick = { viewModel.selectCountry(countryId) }
    )
}
