/*
 * Wraps the single status string Gson reads from the JSON status key.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class RatePromptResponse(@SerializedName("status")val status:String)
