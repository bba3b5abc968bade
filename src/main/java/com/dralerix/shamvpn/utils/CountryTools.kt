/*
 * Returns a country's display name in Arabic or English, with a fixed any-country phrase when the
 * id is null.
 */
package com.dralerix.shamvpn.utils

fun getCountryName(countryId: Int?, inArabic: Boolean): String? {
    if (countryId == null) {
        return if (inArabic) "أي دولة" else "Any country"
    }
    return if (inArabic) CountryToolsObject.arCountryNames[countryId] else CountryToolsObject.engCountryNames[countryId]
}
