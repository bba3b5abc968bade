package com.dralerix.shamvpn.utils

object Constants {
    const val WEBSITE_DOWNLOAD_URL = "https://product-site.example/ar/downloads"
    /**
     * The backend's address; the system property shamvpn.api.base_url overrides it.
     */
    const val API_BASE_URL = "https://api.product-site.example/"
    /**
     * A compile-time constant, inlined into callers, so they must be recompiled when it changes.
     */
    const val VERSION_CODE = 2
}
