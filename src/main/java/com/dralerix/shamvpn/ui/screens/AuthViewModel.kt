/*
 * Logs a user in, then works out how far the account is set up and reports it as a LoginStatus.
 * The steps run in order: read the local device UUID, log in, fetch active subscriptions, then
 * fetch the user's devices. The first step that fails or returns empty data ends the run and
 * reports the status reached so far. The status moves from WRONG_CREDENTIALS through
 * NO_SUBSCRIPTIONS and ACTIVE_SUBSCRIPTION to DEVICE_REGISTERED. Client data, the first
 * subscription and the matching device are saved to secure storage as each step succeeds.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dralerix.shamvpn.data.model.LocalDeviceData
import com.dralerix.shamvpn.data.repository.AuthRepository
import com.dralerix.shamvpn.data.repository.UserApiRepository
import com.dralerix.shamvpn.utils.SecureStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val userRepo: UserApiRepository,
    private val secureStorage: SecureStorage
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    fun login(email: String, password: String, onResult: (LoginStatus) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true

            var status: LoginStatus = LoginStatus.WRONG_CREDENTIALS

            val deviceId = secureStorage.getDeviceUUID()
            // Without a stored device UUID, the run ends before any network call.
            if (deviceId == null) {
                status = LoginStatus.INTERNAL_DEVICE_ERROR
                onResult(status)
                _isLoading.value = false
                return@launch
            }

            val response = authRepository.login(email, password, deviceId)

            val loginData = response.data
            // A failed call and a successful call with null data are both reported as
            // WRONG_CREDENTIALS.
            if (!response.isSuccess() || loginData == null) {
                onResult(status)
                _isLoading.value = false
                return@launch
            }

            // Client data stays saved even if a later step ends the run.
            secureStorage.saveClientData(loginData)

            status = LoginStatus.NO_SUBSCRIPTIONS

            val subscriptions = userRepo.getMyActiveSubscriptions()
            // A failed call and an empty subscription list both report NO_SUBSCRIPTIONS.
            if (!subscriptions.isSuccess() || subscriptions.data?.elements.isNullOrEmpty()) {
                onResult(status)
                _isLoading.value = false
                return@launch
            }
            status = LoginStatus.ACTIVE_SUBSCRIPTION

            // Only the first subscription is stored. The check above ensures the list is non-null
            // and non-empty.
            secureStorage.saveSubscriptionData(subscriptions.data!!.elements.first())

            val myDevices = userRepo.getMyDevices()
            // Having no devices still reports ACTIVE_SUBSCRIPTION.
            if (!myDevices.isSuccess() || myDevices.data?.elements.isNullOrEmpty()) {
                onResult(status)
                _isLoading.value = false
                return@launch
            }
            val deviceData = myDevices.data!!.elements

            // For example, if the devices have UUIDs a and b and the local UUID is b, the result
            // is DEVICE_REGISTERED. If nothing matches, the status stays ACTIVE_SUBSCRIPTION and
            // no device data is saved.
            val currentDevice = deviceData.find { it.uuid == deviceId }
            if (currentDevice != null) {
                status = LoginStatus.DEVICE_REGISTERED
                secureStorage.saveDeviceData(
                    LocalDeviceData(
                        deviceId = currentDevice.deviceId,
                        uuid = currentDevice.uuid,
                        ownerId = currentDevice.ownerId,
                        subscriptionId = subscriptions.data!!.elements.first().id
                    )
                )
            }

            onResult(status)
            _isLoading.value = false
        }
    }
}
