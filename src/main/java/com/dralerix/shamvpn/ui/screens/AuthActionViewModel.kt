/*
 * Runs a two-step one-time-code flow for signup and password reset. requestOtp sends the email and
 * password to the repository call chosen by the action, and on success moves step from 1 to 2 so
 * the screen can ask for the code. verifyOtp then sends the code with a type value derived from
 * the same action. Both methods share isLoading, which is set true while a call runs.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dralerix.shamvpn.data.model.AuthActionEnum
import com.dralerix.shamvpn.data.model.NewOtpRequest
import com.dralerix.shamvpn.data.model.OtpReplyModel
import com.dralerix.shamvpn.data.model.ResultType
import com.dralerix.shamvpn.data.model.SimpleApiResponse
import com.dralerix.shamvpn.data.repository.UserApiRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthActionViewModel @Inject constructor(
    private val userRepo: UserApiRepository
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    private val _step = MutableStateFlow(1)
    val step = _step.asStateFlow()

    fun requestOtp(type: AuthActionEnum, email: String, password: String, onResult: (ResultType<SimpleApiResponse>) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            // The country code is the fixed value "SY" for both actions, and verifyOtp uses the
            // same value.
            val model = NewOtpRequest(identifier = email, password = password ,countryCode = "SY")
            val result = when (type) {
                AuthActionEnum.SIGNUP -> userRepo.registerRequest(model)
                AuthActionEnum.FORGOT_PASSWORD -> userRepo.changePasswordRequest(model)
            }

            // A failed request leaves step unchanged, so the screen stays on the first step.
            if (result.isSuccess()) {
                _step.value = 2
            }

            // The callback runs before isLoading is cleared, so it still sees isLoading as true.
            onResult(result)

            _isLoading.value = false
        }
    }

    fun verifyOtp(type: AuthActionEnum, email: String, otp: String, onResult: (ResultType<SimpleApiResponse>) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            // The second argument is 3 for SIGNUP and 2 for FORGOT_PASSWORD. This method does not
            // change step.
            val request = OtpReplyModel(
                email,
                if (type == AuthActionEnum.SIGNUP) 3 else 2,
                otp,
                "SY"
            )
            onResult(userRepo.sendRequestOtp(request))

            _isLoading.value = false
        }
    }
}
