package com.dralerix.shamvpn.utils

object Constants {
    const val WEBSITE_DOWNLOAD_URL = "https://product-site.example/ar/downloads"
    /**
     * A compile-time constant, inlined into callers, so they must be recompiled when it changes.
     */
    const val VERSION_CODE = 2
}
