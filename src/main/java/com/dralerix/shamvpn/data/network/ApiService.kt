/*
 * Declares the backend's HTTP API as Kotlin suspend functions, from which Retrofit builds an
 * implementation where each call sends one request and returns the converted body. Placeholders in
 * braces are filled from @Path arguments, and each @Query argument left null is dropped from the
 * URL. Account setup runs through the OTP endpoints and then login, which returns tokens that
 * extendToken later renews. Payment calls take an invoice identifier in their {inv} segment, while
 * list endpoints page either by a last-id cursor or by limit and offset.
 */
package com.dralerix.shamvpn.data.network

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
import com.dralerix.shamvpn.data.model.RefreshDeviceRequest
import com.dralerix.shamvpn.data.model.RefreshTokenRequest
import com.dralerix.shamvpn.data.model.SimpleApiResponse
import com.dralerix.shamvpn.data.model.TokenResponse
import com.dralerix.shamvpn.data.model.UpsertDeviceRequest
import com.dralerix.shamvpn.data.model.UpsertDeviceResponse
import com.dralerix.shamvpn.data.model.UserLoginArgs
import com.dralerix.shamvpn.data.model.WgServerData

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The paths have no leading slash, so Retrofit resolves them relative to the configured base URL
 * and keeps any path prefix it has.
 */
interface ApiService {

    // App Name and Info

    @GET("v1/app/{type}")
    suspend fun getApplication(@Path("type") appType: Byte): ApplicationData

    // Purchases and Payments

    @GET("v1/gateways")
    suspend fun getGateways(): List<PaymentGateway>


    // Authentication and Account Management

    @POST("v1/register")
    suspend fun registerRequest(@Body args: NewOtpRequest?): SimpleApiResponse

    @POST("v1/password")
    suspend fun changePasswordRequest(@Body args: NewOtpRequest?): SimpleApiResponse

    /**
     * OtpReplyModel carries the reply to the code that registerRequest or changePasswordRequest
     * asked the server to issue.
     */
    @POST("v1/otp")
    suspend fun sendRequestOtp(@Body args: OtpReplyModel?): SimpleApiResponse

    /**
     * Because the function returns the body type directly, a non-2xx reply is thrown as an
     * HttpException and no TokenResponse comes back.
     */
    @POST("v1/login")
    suspend fun login(@Body args: UserLoginArgs): TokenResponse

    /**
     * This returns the same TokenResponse shape as login, so callers can replace stored tokens the
     * same way after either call.
     */
    @POST("v1/refresh")
    suspend fun extendToken(@Body args: RefreshTokenRequest): TokenResponse

    @POST("v1/user/device/upsert")
    suspend fun upsertMyDevice(@Body device: UpsertDeviceRequest?): UpsertDeviceResponse

    /**
     * The converter must read the whole response body as a single Byte value, not an object.
     */
    @POST("v1/user/device/refresh")
    suspend fun refreshDevice(@Body device: RefreshDeviceRequest): Byte

    @GET("v1/user/client/me")
    suspend fun getMyClient(): ClientData

    @DELETE("v1/user/client/del")
    suspend fun softDeleteMyClient(): SimpleApiResponse

    @GET("v1/user/device/mine")
    suspend fun getClientDevices(): GenericListCounter<DeviceData>

    // Main credit subscription

    @GET("v1/user/subscription/active")
    suspend fun getMyActiveSubscriptions(): GenericListCounter<ActiveSubscriptionData>

    /**
     * Retrofit URL-encodes the code into the path and throws IllegalArgumentException if it is
     * null.
     */
    @POST("v1/user/subscription/qr/activate/{code}")
    suspend fun scanQrCode(@Path("code") code: String?): ActiveSubscriptionData

    /**
     * The defaults are sent unless overridden, so a bare call asks for limit=10&lastId=0 with no
     * status. This endpoint spells the cursor key lastId, whereas the notification and broadcast
     * filters use last_id.
     */
    @GET("v1/user/subscription/qr/mine")
    suspend fun getMyQrCodes(
        @Query("status") status: String? = null,
        @Query("limit") limit: Int? = 10,
        @Query("lastId") lastId: Long? = 0,
    ): GenericListCounter<QrCodeModel>

    // Broadcast notifications

    @GET("v1/user/notification/filter")
    suspend fun filterNotifications(
        @Query("is_read") isRead: Int? = null,
        @Query("type") type: Int? = null,
        @Query("created_after") createdAfter: String? = null,
        @Query("created_before") createdBefore: String? = null,
        @Query("last_id") lastId: ULong? = null,
        @Query("limit") limit: Int? = null
    ): GenericListCounter<NotificationModel>

    /**
     * The notification id fills the path, and the body carries the new read state.
     */
    @PATCH("v1/user/notification/{id}/read")
    suspend fun updateNotificationReadStatus(
        @Path("id") id: ULong,
        @Body request: ReadNotificationRequest?
    ): NotificationStatusResponse



    /**
     * expireAfter and expireBefore are sent under the keys end_after and end_before. isRead is an
     * Int, not a Boolean.
     */
    @GET("v1/user/broadcast/filter")
    suspend fun filterBroadcasts(
        @Query("title_ar") titleAr: String? = null,
        @Query("end_after") expireAfter: String? = null,
        @Query("end_before") expireBefore: String? = null,
        @Query("is_read") isRead: Int? = null,
        @Query("last_id") lastId: ULong? = null,
        @Query("limit") limit: Int? = null
    ): GenericListCounter<BroadcastWithUserStatus>

    /**
     * All four time bounds are optional strings that are passed through unchanged, so their format
     * must match what the server parses.
     */
    @GET("v1/user/broadcast/unread-timeline")
    suspend fun filterUnreadBroadcastsByTimeline(
        @Query("start_after") startAfter: String? = null,
        @Query("start_before") startBefore: String? = null,
        @Query("end_after") endAfter: String? = null,
        @Query("end_before") endBefore: String? = null,
        @Query("last_id") lastId: ULong? = null,
        @Query("limit") limit: Int? = null
    ): GenericListCounter<BroadcastWithUserStatus>

    /**
     * This posts the client-to-broadcast link described by the request and returns the created
     * junction.
     */
    @POST("v1/user/broadcast-junction")
    suspend fun createBroadcastJunction(
        @Body request: CreateClientBroadcastJunctionRequest?
    ): BroadcastJunctionResponse

    // Servers and app specific

    @GET("v1/social")
    suspend fun getSocialMedia(): Map<String, String?>

    /**
     * It returns every available plan with its pricing in one list, with no paging.
     */
    @GET("v1/plans")
    suspend fun getAvailablePlansWithPricing(): List<PlanWithPricing>

    /**
     * planId is unsigned, so Retrofit writes it into the path as its unsigned decimal text.
     */
    @GET("v1/plans/{id}")
    suspend fun getPlanWithPricingById(
        @Path("id") planId: ULong
    ): PlanWithPricing

    /**
     * The promo code forms a second path segment after the plan id, and a null code throws before
     * the request is sent.
     */
    @GET("v1/plan/{id}/{code}")
    suspend fun getPlanWithPromoPricing(
        @Path("id") planId: ULong,
        @Path("code") code: String?,
    ) : PlanWithPricing

    /**
     * It returns bare country ids, which are the values getServersByCountry takes as its country
     * path.
     */
    @GET("v1/user/server/wg/countries")
    suspend fun getCountriesWithActiveServers(): List<Int>

    /**
     * Paging here is offset-based, and limit and offset cannot be null. For example, the third
     * page of 20 is limit=20, offset=40.
     */
    @GET("v1/user/server/wg/country/{country}")
    suspend fun getServersByCountry(
        @Path("country") countryId: Int,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): List<WgServerData>

    /**
     * This fetches one WireGuard server record by its unsigned id.
     */
    @GET("v1/user/server/wg/{id}")
    suspend fun getServer(
        @Path("id") serverId: ULong
    ): WgServerData


    // Payments

    @POST("v1/user/invoice/create")
    suspend fun createInvoice(
        @Body request: CreateInvoiceRequest?
    ): IdUuidModel

    /**
     * Both the lookup kind and its value are path segments, so the server decides which field
     * {type} selects.
     */
    @GET("v1/user/invoice/{type}/{val}")
    suspend fun getInvoice(
        @Path("type") type: String?,
        @Path("val") value: String?
    ): InvoiceModel

    /**
     * It pages with the same defaults and lastId key as getMyQrCodes.
     */
    @GET("v1/user/invoice/mine")
    suspend fun getMyInvoices(
        @Query("status") status: String? = null,
        @Query("limit") limit: Int? = 10,
        @Query("lastId") lastId: Long? = 0,
    ): GenericListCounter<InvoiceModel>

    /**
     * MTN uses a two-step flow in which the initiate call comes before confirmMtnPayment on the
     * same invoice path.
     */
    @POST("v1/user/mtn/{inv}/initiate")
    suspend fun initiateMtnPayment(
        @Path("inv") invoiceUuid: String?,
        @Body request: InitiateMtnPaymentRequest?
    ): InitiateMtnPaymentResponse

    /**
     * The confirm request goes to the same {inv} that was used at initiate.
     */
    @POST("v1/user/mtn/{inv}/confirm")
    suspend fun confirmMtnPayment(
        @Path("inv") invoiceUuid: String?,
        @Body request: ConfirmMtnPaymentRequest?
    ): ConfirmMtnPaymentResponse

    /**
     * Syriatel follows the same initiate-then-confirm pattern as MTN, using its own request and
     * response types.
     */
    @POST("v1/user/syriatel/{inv}/initiate")
    suspend fun initiateSyriatelPayment(
        @Path("inv") invoiceUuid: String?,
        @Body request: InitiateSyriatelPaymentRequest?
    ): InitiateSyriatelPaymentResponse

    /**
     * This confirms the Syriatel payment started for this invoice.
     */
    @POST("v1/user/syriatel/{inv}/confirm")
    suspend fun confirmSyriatelPayment(
        @Path("inv") invoiceUuid: String?,
        @Body request: ConfirmSyriatelPaymentRequest?
    ): ConfirmSyriatelPaymentResponse

    /**
     * It sends a POST with no body, so the invoice path is the only input.
     */
    @POST("v1/user/paymera/{inv}/initiate")
    suspend fun initiatePaymeraPayment(
        @Path("inv") invoiceUuid: String?,
    ): InitiatePaymeraPaymentResponse

    /**
     * This reads the current Paymera payment state for the invoice, so callers can call it
     * repeatedly without changing anything.
     */
    @GET("v1/user/paymera/{inv}/status")
    suspend fun checkPaymeraStatus(
        @Path("inv") invoiceUuid: String?
    ): CheckPaymeraPaymentResponse

    // User Rate

    @GET("v1/user/rate-prompt/pending")
    suspend fun getPendingRatePrompt(): RatePromptModel

    /**
     * ClientRateResponse carries the user's answer to the prompt returned by getPendingRatePrompt.
     */
    @POST("v1/user/rate-prompt/respond")
    suspend fun respondToRatePrompt(
        @Body request: ClientRateResponse?
    ): RatePromptResponse

}
