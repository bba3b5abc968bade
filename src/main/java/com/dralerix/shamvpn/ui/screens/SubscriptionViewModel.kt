/*
 * Loads subscription plans, counters of pending invoices and sold QR codes, the cart, QR code
 * lists and active payment gateways from UserApiRepository, and exposes each as its own StateFlow
 * for the UI. Load methods launch in viewModelScope and replace their state wholesale: a loading
 * value first, then data or an error. Invoice creation and the payment steps are suspend functions
 * that return repository results directly instead of going through a flow. Creating an invoice
 * also refreshes the counters. Plan loading turns each released plan into one or two offers,
 * priced in the preferred currency when one is available.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dralerix.shamvpn.data.model.CheckPaymeraPaymentResponse
import com.dralerix.shamvpn.data.model.ConfirmMtnPaymentRequest
import com.dralerix.shamvpn.data.model.ConfirmSyriatelPaymentRequest
import com.dralerix.shamvpn.data.model.CreateInvoiceRequest
import com.dralerix.shamvpn.data.model.CurrencyPricing
import com.dralerix.shamvpn.data.model.IdUuidModel
import com.dralerix.shamvpn.data.model.InitiateMtnPaymentRequest
import com.dralerix.shamvpn.data.model.InitiateSyriatelPaymentRequest
import com.dralerix.shamvpn.data.model.InvoiceModel
import com.dralerix.shamvpn.data.model.PaymentGateway
import com.dralerix.shamvpn.data.model.PlanModel
import com.dralerix.shamvpn.data.model.QrCodeModel
import com.dralerix.shamvpn.data.model.ResultType
import com.dralerix.shamvpn.data.repository.UserApiRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SubscriptionViewModel @Inject constructor(
    private val userRepo: UserApiRepository,
) : ViewModel() {

    /**
     * Tracks only the phase of the plan fetch; on success it holds an empty list, and the offers
     * themselves are published through purchasablePlans.
     */
    private val _uiState = MutableStateFlow<PlansUiState>(PlansUiState.Loading)
    val uiState: StateFlow<PlansUiState> = _uiState.asStateFlow()

    /**
     * Stays 0 until the first successful count and keeps its last value when a later fetch fails.
     */
    private val _unpaidCount = MutableStateFlow(0)
    val unpaidCount: StateFlow<Int> = _unpaidCount.asStateFlow()

    private val _unusedQrCount = MutableStateFlow(0)
    val unusedQrCount: StateFlow<Int> = _unusedQrCount.asStateFlow()

    private val _cartState = MutableStateFlow(CartUiState())
    val cartState: StateFlow<CartUiState> = _cartState.asStateFlow()

    private val _qrCodesState = MutableStateFlow(QrCodesUiState())
    val qrCodesState: StateFlow<QrCodesUiState> = _qrCodesState.asStateFlow()

    private val _purchasablePlans = MutableStateFlow<List<PurchasablePlan>>(emptyList())
    val purchasablePlans: StateFlow<List<PurchasablePlan>> = _purchasablePlans.asStateFlow()

    /**
     * Currency preferred by selectBestPrice when a plan lists several prices.
     */
    private val defaultCurrency = "SYP"

    /**
     * Both loads run as separate coroutines, so plans and counters arrive independently and in no
     * fixed order.
     */
    init {
        loadPlans()
        loadCounters()
    }

    fun loadPlans() {
        viewModelScope.launch {
            _uiState.value = PlansUiState.Loading
            try {
                val result = userRepo.getAvailablePlansWithPricing()
                if (result.isSuccess && result.data != null) {
                    // Unreleased plans are dropped, and each remaining plan expands into zero, one
                    // or two purchasable entries.
                    val purchasable = result.data
                        .filter { it.plan.status == PlanModel.PLAN_STATUS_RELEASED }
                        .flatMap { planWithPricing ->
                            val plan = planWithPricing.plan
                            val prices = planWithPricing.currencyPrices
                            
                            // A plan with no prices at all yields no entries rather than failing
                            // the whole load.
                            val selectedPrice = prices.selectBestPrice(defaultCurrency) ?: return@flatMap emptyList()
                            // Bit 0 of the plan flags marks monthly, bit 1 yearly
                            val monthly = (plan.flags and PlanModel.PLAN_FLAGS_MONTHLY.toULong()) != 0uL
                            val annual = (plan.flags and PlanModel.PLAN_FLAGS_YEARLY.toULong()) != 0uL

                            // A plan with both flags set gives two entries, Monthly then Yearly,
                            // that share the same planId and price. A plan with neither flag gives
                            // none.
                            buildList {
                                if (monthly) {
                                    add(PurchasablePlan(
                                        displayName = "Monthly",
                                        devices = plan.devicesNumber.toInt(),
                                        durationDays = plan.durationInDays.toInt(),
                                        price = formatRawPrice(selectedPrice.originalAmount, selectedPrice.currency),
                                        rawAmount = selectedPrice.originalAmount,
                                        currency = selectedPrice.currency,
                                        flags = plan.flags,
                                        planId = plan.id,
                                        isYearly = false,
                                    ))
                                }
                                if (annual) {
                                    add(PurchasablePlan(
                                        displayName = "Yearly",
                                        devices = plan.devicesNumber.toInt(),
                                        durationDays = plan.durationInDays.toInt(),
                                        price = formatRawPrice(selectedPrice.originalAmount, selectedPrice.currency),
                                        rawAmount = selectedPrice.originalAmount,
                                        currency = selectedPrice.currency,
                                        flags = plan.flags,
                                        planId = plan.id,
                                        isYearly = true,
                                    ))
                                }
                            }
                        }
                    // The offers are published before Success, so an observer that reacts to
                    // Success already finds the list filled.
                    _purchasablePlans.value = purchasable
                    _uiState.value = PlansUiState.Success(emptyList())
                } else {
                    _uiState.value = PlansUiState.Error(result.errorMessage ?: "Failed to load plans")
                }
            } catch (e: Exception) {
                _uiState.value = PlansUiState.Error(e.message ?: "Unknown error")
            }
        }
    }

    /**
     * Failures leave the previous counts unchanged, and an exception from the invoice call also
     * skips the QR code count.
     */
    fun loadCounters() {
        viewModelScope.launch {
            try {
                // Load unpaid invoices count
                val invoicesResult = userRepo.getMyInvoices(status = InvoiceModel.STATUS_PENDING.toString(), limit = 1, lastId = null)
                if (invoicesResult.isSuccess) {
                    _unpaidCount.value = invoicesResult.data?.total ?: 0
                }

                // Load unused QR codes count
                val qrResult = userRepo.getMyQrCodes(status = QrCodeModel.STATUS_SOLD.toString(), limit = 1, lastId = null)
                if (qrResult.isSuccess) {
                    _unusedQrCount.value = qrResult.data?.total ?: 0
                }
            } catch (e: Exception) {
                // Silent fail for counters
            }
        }
    }

    fun loadCart() {
        viewModelScope.launch {
            // A fresh state clears any previous invoices and error while loading.
            _cartState.value = CartUiState(isLoading = true)
            try {
                val result = userRepo.getMyInvoices(status = InvoiceModel.STATUS_PENDING.toString(), limit = 50, lastId = null)
                if (result.isSuccess) {
                    // Only the first page of up to 50 pending invoices is shown.
                    _cartState.value = CartUiState(invoices = result.data?.elements ?: emptyList())
                } else {
                    _cartState.value = CartUiState(error = result.errorMessage)
                }
            } catch (e: Exception) {
                _cartState.value = CartUiState(error = e.message)
            }
        }
    }

    /**
     * Creates an invoice for the plan in the plan's own currency, with the optional promo code,
     * and returns whatever data the result carries. A thrown exception gives null.
     */
    suspend fun addToCart(plan: PurchasablePlan, promoCode: String?): IdUuidModel? {
        return try {
            val request = CreateInvoiceRequest(
                null,
                plan.planId,
                plan.currency,
                null,
                promoCode,
                null,
                null
            )
            val result = userRepo.createInvoice(request)
            // loadCounters launches its own coroutine and returns at once, so the counters update
            // after this function has returned.
            loadCounters()
            result.data
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Delegates unchanged to addToCart, so both paths create the same invoice.
     */
    suspend fun buyNow(plan: PurchasablePlan, promoCode: String?): IdUuidModel? {
        return addToCart(plan, promoCode)
    }

    /**
     * Each reload starts its own coroutine, so this catch covers only starting them; failures
     * inside are handled by those methods.
     */
    fun deleteInvoice(invoiceId: Long) {
        viewModelScope.launch {
            try {
                loadCart()
                loadCounters()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The status string is passed through as given, and null is handed to the repository
     * unchanged; at most 50 codes are fetched.
     */
    fun loadQrCodes(status: String?) {
        viewModelScope.launch {
            _qrCodesState.value = QrCodesUiState(isLoading = true)
            try {
                val result = userRepo.getMyQrCodes(status = status, limit = 50, lastId = null)
                if (result.isSuccess) {
                    _qrCodesState.value = QrCodesUiState(codes = result.data?.elements ?: emptyList())
                } else {
                    _qrCodesState.value = QrCodesUiState(error = result.errorMessage)
                }
            } catch (e: Exception) {
                _qrCodesState.value = QrCodesUiState(error = e.message)
            }
        }
    }

    // Prefers the price in the default currency, otherwise the first listed price
    private fun List<CurrencyPricing>.selectBestPrice(defaultCurrency: String?): CurrencyPricing? {
        // An empty list gives null, which makes loadPlans skip the plan.
        if (isEmpty()) return null
        
        // 1. Try default currency
        val defaultMatch = find { it.currency == defaultCurrency }
        if (defaultMatch != null) return defaultMatch
        
        // 2. Fall back to the first price
        return first()
    }

    private val _gateways = MutableStateFlow<List<PaymentGateway>>(emptyList())
    val gateways: StateFlow<List<PaymentGateway>> = _gateways.asStateFlow()

    private val _paymentState = MutableStateFlow<PaymentUiState>(PaymentUiState.Idle)
    val paymentState: StateFlow<PaymentUiState> = _paymentState.asStateFlow()

    /**
     * Only gateways marked active are kept, and any unsuccessful result empties the list.
     */
    fun loadGateways() {
        viewModelScope.launch {
            val result = userRepo.getGatewaysStatus()
            if (result.isSuccess && result.data != null) {
                _gateways.value = result.data.filter { it.isActive }
            } else {
                _gateways.value = emptyList()
            }
        }
    }

    /**
     * Searches only the first ten pending invoices, so it returns null for an invoice outside that
     * page or one that is no longer pending.
     */
    suspend fun getInvoiceByUuid(invoiceUuid: String): InvoiceModel? {
        val result = userRepo.getMyInvoices(status = InvoiceModel.STATUS_PENDING.toString(), limit = 10, lastId = null)
        return result.data?.elements?.find { it.uuid == invoiceUuid }
    }

    /**
     * Syriatel and MTN take the phone number in their request, while Paymera needs only the
     * invoice UUID. Any other id returns a failed result without a network call.
     */
    suspend fun initiatePayment(invoiceUuid: String, gatewayId: Int, phoneNumber: String): ResultType<*> {
        return when (gatewayId) {
            PaymentGateway.GATEWAY_SYRIATEL -> userRepo.initiateSyriatelPayment(invoiceUuid, InitiateSyriatelPaymentRequest(phoneNumber))
            PaymentGateway.GATEWAY_MTN -> userRepo.initiateMtnPayment(invoiceUuid, InitiateMtnPaymentRequest(phoneNumber))
            PaymentGateway.GATEWAY_PAYMERA -> userRepo.initiatePaymeraPayment(invoiceUuid)
            else -> ResultType(false, null, "Unsupported gateway")
        }
    }

    /**
     * Paymera has no branch here and gets the unsupported result; its progress is read through
     * checkPaymeraStatus instead.
     */
    suspend fun confirmPayment(invoiceUuid: String, gatewayId: Int, otp: String, opNumber: Int? = null, phoneNumber: String? = null): ResultType<*> {
        return when (gatewayId) {
            PaymentGateway.GATEWAY_SYRIATEL -> userRepo.confirmSyriatelPayment(invoiceUuid, ConfirmSyriatelPaymentRequest(otp))
            PaymentGateway.GATEWAY_MTN -> {
                // MTN confirmation needs the operation number and phone number as well as the OTP,
                // so a missing one fails locally.
                if (opNumber != null && phoneNumber != null) {
                    userRepo.confirmMtnPayment(invoiceUuid, ConfirmMtnPaymentRequest(otp, opNumber, phoneNumber))
                } else {
                    ResultType(false, null, "Missing MTN payment data")
                }
            }
            else -> ResultType(false, null, "Unsupported gateway")
        }
    }

    /**
     * Returns the repository result unchanged, with no state update.
     */
    suspend fun checkPaymeraStatus(invoiceUuid: String): ResultType<CheckPaymeraPaymentResponse> {
        return userRepo.checkPaymeraStatus(invoiceUuid)
    }

    /**
     * Rounds half up to two decimals, so 12.345 with USD gives "12.35 USD" and 15000 with SYP
     * gives "15000.00 SYP".
     */
    private fun formatRawPrice(amount: BigDecimal, currency: String?): String {
        return "${amount.setScale(2, RoundingMode.HALF_UP)} $currency"
    }

}
