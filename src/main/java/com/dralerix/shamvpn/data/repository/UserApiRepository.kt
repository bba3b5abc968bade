/*
 * Wraps each call on the injected API service in a suspend method that catches any Exception the
 * call throws and turns every outcome into a ResultType. A success has isSucceed set to true and
 * the decoded response as data. A failure has isSucceed set to false and a text message whose
 * prefix names the kind of error. The class keeps no state besides the service, so its methods
 * need no call order and do not depend on each other. Every method repeats the same three catch
 * branches, so changing the error wording means editing each copy to keep messages the same across
 * calls.
 */
package com.dralerix.shamvpn.data.repository

import com.dralerix.shamvpn.data.model.ActiveSubscriptionData
import com.dralerix.shamvpn.data.model.ApplicationData
import com.dralerix.shamvpn.data.model.BroadcastJunctionResponse
import com.dralerix.shamvpn.data.model.BroadcastWithUserStatus
import com.dralerix.shamvpn.data.model.CheckPaymeraPaymentResponse
import com.dralerix.shamvpn.data.model.ClientData
import com.dralerix.shamvpn.data.model.ClientRateResponse
import com.dralerix.shamvpn.data.model.ConfirmMtnPaymentRequest
import com.dralerix.shamvpn.data.model.ConfirmMtnPaymentResponse
import com.dralerix.shamvpn.data.model.ConfirmSyriatelPaymentRequest
import com.dralerix.shamvpn.data.model.ConfirmSyriatelPaymentResponse
import com.dralerix.shamvpn.data.model.CreateClientBroadcastJunctionRequest
import com.dralerix.shamvpn.data.model.CreateInvoiceRequest
import com.dralerix.shamvpn.data.model.DeviceData
import com.dralerix.shamvpn.data.model.GenericListCounter
import com.dralerix.shamvpn.data.model.IdUuidModel
import com.dralerix.shamvpn.data.model.InitiateMtnPaymentRequest
import com.dralerix.shamvpn.data.model.InitiateMtnPaymentResponse
import com.dralerix.shamvpn.data.model.InitiatePaymeraPaymentResponse
import com.dralerix.shamvpn.data.model.InitiateSyriatelPaymentRequest
import com.dralerix.shamvpn.data.model.InitiateSyriatelPaymentResponse
import com.dralerix.shamvpn.data.model.InvoiceModel
import com.dralerix.shamvpn.data.model.NewOtpRequest
import com.dralerix.shamvpn.data.model.NotificationModel
import com.dralerix.shamvpn.data.model.NotificationStatusResponse
import com.dralerix.shamvpn.data.model.OtpReplyModel
import com.dralerix.shamvpn.data.model.PaymentGateway
import com.dralerix.shamvpn.data.model.PlanWithPricing
import com.dralerix.shamvpn.data.model.QrCodeModel
import com.dralerix.shamvpn.data.model.RatePromptModel
import com.dralerix.shamvpn.data.model.RatePromptResponse
import com.dralerix.shamvpn.data.model.ReadNotificationRequest
import com.dralerix.shamvpn.data.model.ResultType
import com.dralerix.shamvpn.data.model.SimpleApiResponse
import com.dralerix.shamvpn.data.model.UpsertDeviceRequest
import com.dralerix.shamvpn.data.model.UpsertDeviceResponse
import com.dralerix.shamvpn.data.model.WgServerData
import com.dralerix.shamvpn.data.network.ApiService

import java.io.IOException

import javax.inject.Inject

import retrofit2.HttpException

/**
 * The constructor is marked with javax.inject's Inject, so a dependency-injection container can
 * build this class and supply the ApiService. That service is the only collaborator, and it is
 * private, so callers reach the network only through the wrapped methods below.
 */
class UserApiRepository @Inject constructor(
    private val apiService: ApiService
) {

    /**
     * Fetches the caller's own ClientData and takes no arguments. Every method in the class
     * follows the same pattern as this one. It calls the service once inside try and wraps the
     * value on success. It then checks HttpException, then IOException, then any other Exception,
     * in that order.
     */
    suspend fun getMyClient(): ResultType<ClientData> {
        return try {
            // If this call throws, no success result is built and control jumps to the first catch
            // branch whose type matches.
            val response = apiService.getMyClient()
            // A success result sets only isSucceed and data, so msg keeps whatever default
            // ResultType gives it.
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            // The safe calls make error null when there is no response or no error body. OkHttp's
            // ResponseBody.string() reads the body, and the body can be read only once, so the
            // text is kept in error and used only from here.
            val error = e.response()?.errorBody()?.string()
            // Worked example: a 404 reply whose body is {"detail":"not found"} gives
            // "HttpException: 404 - {"detail":"not found"}". If the body is empty or blank,
            // Retrofit's own message is used instead, giving something like "HttpException: 404
            // HTTP 404 Not Found".
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            // A failure result sets only isSucceed and msg, so data keeps its default. Callers
            // should check isSucceed before reading data.
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            // A null message becomes an empty string, so the contains check below cannot fail. In
            // that case the final text is just "IOException: ".
            val baseMessage = e.message ?: ""
            // The match ignores letter case and looks for the substring anywhere in the message.
            // When it matches, the whole original message is replaced by the fixed sentence.
            // Otherwise the text is kept as is, so "timeout" becomes "IOException: timeout".
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            // String templates print a null message as the word null, so an exception without a
            // message gives the text "Exception: null".
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Asks the service to soft-delete the caller's own client record and returns its
     * SimpleApiResponse. Nothing local is cleared or changed here. A success result only means the
     * call returned without throwing.
     */
    suspend fun softDeleteMyClient(): ResultType<SimpleApiResponse> {
        return try {
            // No arguments are sent. The account the call acts on is decided entirely by the
            // service and whatever request setup it uses.
            val response = apiService.softDeleteMyClient()
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * serverId is forwarded unchanged.
     */
    suspend fun getServer(serverId: ULong): ResultType<WgServerData> {
        // Returns a single WgServerData for the given id. An unknown id is reported only through
        // the HttpException branch, with the status code and any body text in msg. No other check
        // is made here.
        return try {
            val response = apiService.getServer(serverId)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * The list element type carries JvmSuppressWildcards, so the JVM signature uses List<Integer>
     * rather than a wildcard type. The same annotation appears on every list and map type in this
     * class.
     */
    suspend fun getCountriesOfActiveServers(): ResultType<List<@JvmSuppressWildcards Int>> {
        return try {
            // The repository method and the service method have different names, so a search for
            // one name will not find the other. An empty list from the service is still a success.
            val response = apiService.getCountriesWithActiveServers()
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Returns the WgServerData list for one country id. The id is passed through without any range
     * check.
     */
    suspend fun getServersByCountry(countryId: Int): ResultType<List<@JvmSuppressWildcards WgServerData>> {
        return try {
            // The second and third arguments are fixed at 10 and 0 on every call. Callers cannot
            // change them through this method, so any other values would need a new parameter
            // here.
            val response = apiService.getServersByCountry(countryId, 10, 0)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * All three values are passed to the service in the order they are declared. A null status or
     * lastId is passed on as null. limit is not range-checked, so a value of 0 or below reaches
     * the service unchanged.
     */
    suspend fun getMyInvoices(
        status: String?, limit: Int,
        lastId: Long?): ResultType<GenericListCounter<@JvmSuppressWildcards InvoiceModel>> {
        return try {
            // The result is a GenericListCounter of InvoiceModel items, returned exactly as the
            // service decoded it, with no filtering or sorting here.
            val response = apiService.getMyInvoices(status, limit, lastId)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * type and value are forwarded unchecked.
     */
    suspend fun getAnyInvoice(type: String?, value: String?): ResultType<InvoiceModel> {
        // Calls the service method named getInvoice, not one named getAnyInvoice. It returns one
        // InvoiceModel, or a failure result with the HTTP status when the service reports an
        // error.
        return try {
            val response = apiService.getInvoice(type, value)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Sends the possibly null CreateInvoiceRequest and returns the IdUuidModel that comes back.
     * Because the call is made only once, a failure result does not show whether the request
     * reached the server before the error happened.
     */
    suspend fun createInvoice(request: CreateInvoiceRequest?): ResultType<IdUuidModel> {
        return try {
            // The returned id and uuid are the only handle on the new invoice that this class
            // gives back. The payment methods below take an invoiceUuid string that the caller
            // must supply itself.
            val response = apiService.createInvoice(request)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * This works the same way as getMyInvoices, with the same status, limit and lastId arguments
     * and the same lack of checks. Here the items are QrCodeModel.
     */
    suspend fun getMyQrCodes(
        status: String?, limit: Int,
        lastId: Long?): ResultType<GenericListCounter<@JvmSuppressWildcards QrCodeModel>> {
        return try {
            // The arguments are passed by position, so their order must stay in line with the
            // service method's parameters.
            val response = apiService.getMyQrCodes(status, limit, lastId)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * The method name says status, but it calls getGateways on the service and returns the
     * PaymentGateway list without changes. An empty list counts as a success.
     */
    suspend fun getGatewaysStatus(): ResultType<List<@JvmSuppressWildcards PaymentGateway>> {
        return try {
            val response = apiService.getGateways()
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Takes no arguments and returns a GenericListCounter of ActiveSubscriptionData for the
     * caller. Any paging or filtering is left entirely to the service.
     */
    suspend fun getMyActiveSubscriptions(): ResultType<GenericListCounter<@JvmSuppressWildcards ActiveSubscriptionData>> {
        return try {
            val response = apiService.getMyActiveSubscriptions()
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Sends the given secretCode, which may be null, and returns the single ActiveSubscriptionData
     * the service gives back. A code the service rejects shows up only as a failure whose msg
     * holds the HTTP status and the body text.
     */
    suspend fun scanQrCode(secretCode: String?): ResultType<ActiveSubscriptionData> {
        return try {
            // The code is passed on without trimming or a blank check, so an empty or blank string
            // reaches the service as is.
            val response = apiService.scanQrCode(secretCode)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Passes the releaseType byte straight to the service and returns the ApplicationData. No
     * check is made on which byte values are allowed.
     */
    suspend fun getApplication(releaseType: Byte): ResultType<ApplicationData> {
        return try {
            val response = apiService.getApplication(releaseType)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Calls the service method getClientDevices and returns the list wrapped in a
     * GenericListCounter. The two methods have different names, so a search for one name will not
     * find the other.
     */
    suspend fun getMyDevices(): ResultType<GenericListCounter<@JvmSuppressWildcards DeviceData>> {
        return try {
            val response = apiService.getClientDevices()
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Sends the possibly null UpsertDeviceRequest in a single call and returns the
     * UpsertDeviceResponse. Whether a device is created or updated is left to the service.
     */
    suspend fun upsertMyDevice(request: UpsertDeviceRequest?): ResultType<UpsertDeviceResponse> {
        return try {
            val response = apiService.upsertMyDevice(request)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Sends a NewOtpRequest and returns only a SimpleApiResponse, so nothing from the reply is
     * stored here for a later step.
     */
    suspend fun registerRequest(newOtpRequest: NewOtpRequest?): ResultType<SimpleApiResponse> {
        return try {
            val response = apiService.registerRequest(newOtpRequest)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Takes the same NewOtpRequest type as registerRequest but calls a different service method.
     * The repository does not link the two calls in any way.
     */
    suspend fun changePasswordRequest(newOtpRequest: NewOtpRequest?): ResultType<SimpleApiResponse> {
        return try {
            val response = apiService.changePasswordRequest(newOtpRequest)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Sends an OtpReplyModel and returns a SimpleApiResponse. The repository keeps no record of an
     * earlier registerRequest or changePasswordRequest, so any data that links this reply to one
     * of them must be inside the request the caller builds.
     */
    suspend fun sendRequestOtp(request: OtpReplyModel?): ResultType<SimpleApiResponse> {
        return try {
            val response = apiService.sendRequestOtp(request)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Passes invoiceUuid and the Syriatel request to the service together, and returns its
     * InitiateSyriatelPaymentResponse. Neither value is checked or stored.
     */
    suspend fun initiateSyriatelPayment(
        invoiceUuid: String?,
        request: InitiateSyriatelPaymentRequest?
    ): ResultType<InitiateSyriatelPaymentResponse> {
        return try {
            // Both arguments may be null and are passed on as null. Any check on them happens only
            // in the service.
            val response = apiService.initiateSyriatelPayment(invoiceUuid, request)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Has the same shape as initiateSyriatelPayment, but uses the MTN request and response types
     * and the MTN service method.
     */
    suspend fun initiateMtnPayment(
        invoiceUuid: String?,
        request: InitiateMtnPaymentRequest?
    ): ResultType<InitiateMtnPaymentResponse> {
        return try {
            val response = apiService.initiateMtnPayment(invoiceUuid, request)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Takes only invoiceUuid, with no request body. It returns the InitiatePaymeraPaymentResponse
     * as the service decoded it.
     */
    suspend fun initiatePaymeraPayment(
        invoiceUuid: String?
    ): ResultType<InitiatePaymeraPaymentResponse> {
        return try {
            val response = apiService.initiatePaymeraPayment(invoiceUuid)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Confirms a Syriatel payment for invoiceUuid. Nothing from initiateSyriatelPayment is kept in
     * this class, so the caller must pass the same uuid again, along with whatever the confirm
     * request needs.
     */
    suspend fun confirmSyriatelPayment(
        invoiceUuid: String?,
        request: ConfirmSyriatelPaymentRequest?
    ): ResultType<ConfirmSyriatelPaymentResponse> {
        return try {
            val response = apiService.confirmSyriatelPayment(invoiceUuid, request)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * This is the MTN version of confirmSyriatelPayment. It also needs the caller to pass
     * invoiceUuid again, because this class does not keep it between calls.
     */
    suspend fun confirmMtnPayment(
        invoiceUuid: String?,
        request: ConfirmMtnPaymentRequest?
    ): ResultType<ConfirmMtnPaymentResponse> {
        return try {
            val response = apiService.confirmMtnPayment(invoiceUuid, request)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Checks the Paymera status for invoiceUuid and returns the CheckPaymeraPaymentResponse. Each
     * call makes one request. Any repeating or polling is up to the caller.
     */
    suspend fun checkPaymeraStatus(
        invoiceUuid: String?
    ): ResultType<CheckPaymeraPaymentResponse> {
        return try {
            val response = apiService.checkPaymeraStatus(invoiceUuid)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Returns one PlanWithPricing for the given unsigned id. The id is passed through without any
     * check.
     */
    suspend fun getPlanWithPricingById(planId: ULong): ResultType<PlanWithPricing> {
        return try {
            val response = apiService.getPlanWithPricingById(planId)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Takes no arguments and returns the PlanWithPricing list from the service. An empty list
     * counts as a success, not a failure.
     */
    suspend fun getAvailablePlansWithPricing(): ResultType<List<@JvmSuppressWildcards PlanWithPricing>> {
        return try {
            val response = apiService.getAvailablePlansWithPricing()
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Sends planId with a promo code that may be null, and returns a PlanWithPricing. A code the
     * service rejects appears only as a failure result. This method does not fall back to the
     * plain pricing from getPlanWithPricingById.
     */
    suspend fun getPlanWithPromoPricing(
        planId: ULong,
        code: String?
    ): ResultType<PlanWithPricing> {
        return try {
            val response = apiService.getPlanWithPromoPricing(planId, code)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * The map values are nullable, so a key can be present with a null value. Callers have to
     * handle that case as well as a missing key.
     */
    suspend fun getSocialMedia(): ResultType<Map<String, @JvmSuppressWildcards String?>> {
        return try {
            val response = apiService.getSocialMedia()
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * The title and expiry bounds default to null, which leaves them out of the query.
     */
    suspend fun filterBroadcasts(
        titleAr: String? = null, expireAfter: String? = null,
        expireBefore: String? = null,
        isRead: Int?,
        lastId: ULong?,
        limit: Int?
    ): ResultType<GenericListCounter<@JvmSuppressWildcards BroadcastWithUserStatus>> {
        // The six values are passed by name, so a change to the order of the service's parameters
        // would not mix them up. isRead, lastId and limit have no defaults, so callers must always
        // pass them, even when the value is null.
        return try {
            val response = apiService.filterBroadcasts(
                titleAr = titleAr,
                expireAfter = expireAfter,
                expireBefore = expireBefore,
                isRead = isRead,
                lastId = lastId,
                limit = limit)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * startAfter, lastId and limit are nullable but have no defaults, so every call must pass
     * them. startBefore, endBefore and endAfter can be left out and then default to null.
     */
    suspend fun filterUnreadBroadcastsByTimeline(
        startAfter: String?, startBefore: String? = null,
        endBefore: String? = null,
        endAfter: String? = null,
        lastId: ULong?,
        limit: Int?): ResultType<GenericListCounter<@JvmSuppressWildcards BroadcastWithUserStatus>> {
        return try {
            // These arguments are passed by position, not by name as in filterBroadcasts, so the
            // service method's parameter order decides which value lands in which slot.
            val response = apiService.filterUnreadBroadcastsByTimeline(
                startAfter,
                startBefore,
                endAfter,
                endBefore,
                lastId,
                limit)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Sends the possibly null CreateClientBroadcastJunctionRequest and returns the
     * BroadcastJunctionResponse. No broadcast list held elsewhere is updated here, so a caller
     * that shows read state must fetch or update it itself.
     */
    suspend fun createBroadcastJunction(request: CreateClientBroadcastJunctionRequest?): ResultType<BroadcastJunctionResponse> {
        return try {
            val response = apiService.createBroadcastJunction(request)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Sends notificationId in the call together with the ReadNotificationRequest body and returns
     * the NotificationStatusResponse. The id is not checked against any list this class holds, and
     * the class holds none.
     */
    suspend fun updateNotificationReadStatus(notificationId: ULong, readNotificationRequest: ReadNotificationRequest?): ResultType<NotificationStatusResponse> {
        return try {
            val response = apiService.updateNotificationReadStatus(notificationId, readNotificationRequest)
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Like filterBroadcasts, only type and createdBefore have defaults. isRead, createdAfter,
     * lastId and limit must always be given, even as null.
     */
    suspend fun filterNotifications(
        isRead: Int?,
        type: Int? = null,
        createdAfter: String?,
        createdBefore: String? = null,
        lastId: ULong?,
        limit: Int?
    ): ResultType<GenericListCounter<@JvmSuppressWildcards NotificationModel>> {
        return try {
            // The arguments are passed by position in the order they are declared, so the
            // service's parameters have to follow the same order.
            val response = apiService.filterNotifications(
                isRead,
                type,
                createdAfter,
                createdBefore,
                lastId,
                limit
            )
            ResultType(isSucceed = true, data = response)
        } catch (e: HttpException) {
            val error = e.response()?.errorBody()?.string()
            val msg = if (!error.isNullOrBlank()) {
                "HttpException: ${e.code()} - $error"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSucceed = false, msg = msg)
        } catch (e: IOException) {
            val baseMessage = e.message ?: ""
            val msg = if (baseMessage.contains("norvale", ignoreCase = true)) {
                "Can't communicate with the server. Please check your internet connection"
            } else {
                baseMessage
            }
            ResultType(isSucceed = false, msg = "IOException: $msg")
        } catch (e: Exception) {
            ResultType(isSucceed = false, msg = "Exception: ${e.message}")
        }
    }

    /**
     * Written as an expression body, but it behaves exactly like the block-bodied methods above.
     * It returns a single RatePromptModel, and if the service reports an error, the code and body
     * text go into msg.
     */
    suspend fun getPendingRatePrompt(): ResultType<RatePromptModel> = try {
        val resp = apiService.getPendingRatePrompt()
        ResultType(isSucceed = true, data = resp)
    } catch (e: HttpException) {
        val error = e.response()?.errorBody()?.string()
        val msg = if (!error.isNullOrBlank()) "HttpException: ${e.code()} - $error"
                  else            "HttpException: ${e.code()} ${e.message}"
        ResultType(isSucceed = false, msg = msg)
    } catch (e: IOException) {
        // orEmpty() gives the same empty-string fallback as the ?: "" used in the other methods,
        // so an IOException with no message again gives "IOException: ".
        val baseMsg = e.message.orEmpty()
        val msg = if (baseMsg.contains("norvale", ignoreCase = true))
            "Can't communicate with the server. Please check your internet connection"
        else baseMsg
        ResultType(isSucceed = false, msg = "IOException: $msg")
    } catch (e: Exception) {
        ResultType(isSucceed = false, msg = "Exception: ${e.message}")
    }

    /**
     * The parameter is named response, so the local value is named result to avoid shadowing it.
     */
    suspend fun respondToRatePrompt(
        response: ClientRateResponse?
    ): ResultType<RatePromptResponse> = try {
        // Sends the possibly null ClientRateResponse and wraps the RatePromptResponse. The error
        // branches below work exactly as in getPendingRatePrompt, so a failure with a null message
        // gives "Exception: null".
        val result = apiService.respondToRatePrompt(response)
        ResultType(isSucceed = true, data = result)
    } catch (e: HttpException) {
        val error = e.response()?.errorBody()?.string()
        val msg = if (!error.isNullOrBlank()) "HttpException: ${e.code()} - $error"
        else             "HttpException: ${e.code()} ${e.message}"
        ResultType(isSucceed = false, msg = msg)
    } catch (e: IOException) {
        val baseMsg = e.message.orEmpty()
        val msg = if (baseMsg.contains("norvale", ignoreCase = true))
            "Can't communicate with the server. Please check your internet connection"
        else baseMsg
        ResultType(isSucceed = false, msg = "IOException: $msg")
    } catch (e: Exception) {
        ResultType(isSucceed = false, msg = "Exception: ${e.message}")
    }

}
