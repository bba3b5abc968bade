/*
 * Holds the shared machinery the UI tests rely on. Before each test, PhoneRule prepares the
 * backend stub, swaps the app's DataStore singletons for new ones by reflection and widens the
 * main-thread check. After each test, it closes every scenario and waits for app code to leave
 * other threads. The ComposeTestRule extensions launch MainActivity, record its scenario in
 * openScenarios for that cleanup, and wait by pumping the main looper between checks. Accounts
 * talks HTTP straight to the backend stub, and appSecureStorage reaches the Hilt-made storage
 * through a built service.
 */
package com.dralerix.shamvpn

import android.content.ClipboardManager
import android.content.Context
import androidx.annotation.StringRes
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dralerix.shamvpn.services.MyVpnService
import com.dralerix.shamvpn.stubs.BackendStub
import com.dralerix.shamvpn.stubs.PhoneHost
import com.dralerix.shamvpn.utils.SecureStorage
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.Modifier
import java.util.Base64
import java.util.UUID
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric

/**
 * Puts the phone's part in place before each test (keystore, backend stand-in, base URL), starts
 * each test as a fresh install, and closes the app after it.
 */
class PhoneRule : ExternalResource() {
    /**
     * Set in before; reading it earlier throws, so tests use it only inside test methods.
     */
    lateinit var backend: BackendStub

    override fun before() {
        backend = PhoneHost.prepare()
        freshStores()
        // The compose test rule resumes the screens' own coroutines (rememberCoroutineScope) on
        // the OkHttp thread that answered, where the app's dispatcher resumes them on the main
        // thread; navigation checks the thread through ArchTaskExecutor, so that thread counts as
        // the main one here.
        ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
            // Any thread whose name begins with OkHttp passes, besides the real main thread.
            override fun isMainThread() = super.isMainThread() || Thread.currentThread().name.startsWith("OkHttp")
        })
    }

    override fun after() {
        // Scenarios from launchApp are closed even if the test left them open. The list is
        // top-level and outlives this rule, so it is emptied for the next test.
        openScenarios.forEach { it.close() }
        openScenarios.clear()
        PhoneHost.stopServices()
        // A null delegate puts back the default executor.
        ArchTaskExecutor.getInstance().setDelegate(null)
        // Calls still running on OkHttp's threads would reach the next test's stores.
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms, for at most 10 s, while any other thread's stack holds a frame from
        // an app class outside the stubs package. After the deadline it goes on without failing.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().any { (thread, stack) ->
                thread != Thread.currentThread() && stack.any { it.className.startsWith("com.dralerix.shamvpn.") && !it.className.startsWith("com.dralerix.shamvpn.stubs.") }
            }
        ) {
            Thread.sleep(20)
        }
    }

    /**
     * The app's DataStores are process-wide singletons, and Robolectric keeps static state from
     * test to test: each is closed and opened anew in this test's own files.
     */
    private fun freshStores() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Each owner's static fields with the $delegate suffix hold the delegates of its top-level
        // properties.
        for (owner in listOf("SecureStorageKt", "LanguagePrefsKt")) {
            Class.forName("com.dralerix.shamvpn.utils.$owner").declaredFields
                .filter { Modifier.isStatic(it.modifiers) && it.name.endsWith("\$delegate") }
                .forEach { field ->
                    field.isAccessible = true
                    val delegate = field.get(null)
                    // The delegate's own scope is cancelled and replaced with a fresh IO scope, so
                    // the store built next runs in a live scope.
                    val scope = delegate.javaClass.getDeclaredField("scope").apply { isAccessible = true }
                    (scope.get(delegate) as CoroutineScope).cancel()
                    scope.set(delegate, CoroutineScope(Dispatchers.IO + SupervisorJob()))
                    // Clearing INSTANCE makes the next getValue build a new store instead of
                    // returning the old one.
                    delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }
                        .set(delegate, null)
                    // Building it now, with the application context, means it exists before any
                    // activity asks for it.
                    @Suppress("UNCHECKED_CAST")
                    (delegate as ReadOnlyProperty<Context, Any>).getValue(context, PhoneRule::backend)
                }
        }
    }
}

/**
 * Filled by launchApp and emptied by PhoneRule.after; shared by every test in the process.
 */
private val openScenarios = mutableListOf<ActivityScenario<MainActivity>>()

/** Launches MainActivity as the launcher icon does and waits for its first destination. */
fun ComposeTestRule.launchApp(): ActivityScenario<MainActivity> {
    // Registered first, so a launch whose later wait fails is still closed after the test.
    val scenario = ActivityScenario.launch(MainActivity::class.java).also { openScenarios += it }
    lateinit var viewModel: MainActivityViewModel
    // onActivity runs its block on the main thread before returning, so viewModel is set by the
    // next line.
    scenario.onActivity { viewModel = ViewModelProvider(it)[MainActivityViewModel::class.java] }
    // Ready is the state that carries the chosen first destination, which startDestination reads.
    waitFor(20_000) { viewModel.authState.value is AuthState.Ready }
    // The device UUID, which login sends, is made a moment after the first start.
    val storage = appSecureStorage()
    waitFor { runBlocking { storage.getDeviceUUID() } != null }
    return scenario
}

/**
 * Waits until [condition] holds, letting the main looper run queued work in between. (Under
 * Robolectric, waitUntil does not run the main looper, so coroutines resuming there never would.)
 */
fun ComposeTestRule.waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    // Example: with the default 10 000 ms, a condition still false after ten seconds makes check
    // throw IllegalStateException with the timeout in its message. The condition is tried once
    // before the deadline is checked, so even a zero timeout gives it one try.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Condition not met within $timeoutMillis ms" }
        Thread.sleep(20)
    }
}

/** The first destination MainActivityViewModel chose for this start. */
fun ActivityScenario<MainActivity>.startDestination(): String? {
    var destination: String? = null
    onActivity {
        destination = (ViewModelProvider(it)[MainActivityViewModel::class.java].authState.value
            as? AuthState.Ready)?.destination
    }
    // Null when the state is not Ready.
    return destination
}

/** Waits until a node shows this text (in the language the app shows). */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
    waitFor(timeoutMillis) {
        // With substring false the node's whole text must equal the given text.
        onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }
}

/**
 * Launches the app and logs in through its onboarding and login screens, as the user does; the
 * caller waits for where the login leads.
 */
fun ComposeTestRule.logIn(email: String, password: String): ActivityScenario<MainActivity> {
    val app = launchApp()
    // Expects onboarding first, which holds when no session is stored.
    onNodeWithText(text(R.string.Onboarding_btn_login_string)).performClick()
    // The email label shows once the login screen is there, so typing never reaches the previous
    // screen.
    awaitText(text(R.string.Login_email))
    onNode(hasSetTextAction() and hasText(text(R.string.Login_email))).performTextReplacement(email)
    onNode(hasSetTextAction() and hasText(text(R.string.Login_password))).performTextReplacement(password)
    onNode(hasText(text(R.string.Login_btn)) and hasClickAction()).performClick()
    return app
}

/**
 * Waits for a snackbar message, then lets it time out: its timer runs on the test clock, which
 * moves only when told, so the next message or step can follow.
 */
fun ComposeTestRule.awaitMessage(message: String, substring: Boolean = false) {
    awaitText(message, substring)
    // Moves the compose main clock 5 000 ms, which these tests treat as long enough for a message
    // to time out.
    mainClock.advanceTimeBy(5_000)
    // Waiting until it is gone keeps a later awaitMessage for the same text from matching this
    // one.
    waitFor { onAllNodes(hasText(message, substring = substring)).fetchSemanticsNodes().isEmpty() }
}

/** What the app put on the clipboard. */
fun clipboardText(): String? = ApplicationProvider.getApplicationContext<Context>()
    .getSystemService(ClipboardManager::class.java)?.primaryClip?.getItemAt(0)?.text?.toString()

/** A string as the app shows it now. */
fun text(@StringRes id: Int, vararg args: Any): String =
    ApplicationProvider.getApplicationContext<Context>().getString(id, *args)

/**
 * Accounts made straight against the backend stand-in, as a user would have done before the test
 * begins: sign-up, and a paid activation code (billing only pays through the test's own call).
 */
class Accounts(private val backend: BackendStub) {
    // Calls run synchronously on the test thread.
    private val http = OkHttpClient()
    private val gson = Gson()

    fun signUp(email: String = "user${UUID.randomUUID()}@mail.test", password: String = "secret123"): Pair<String, String> {
        // Registers, then confirms with the OTP the backend recorded for this address; a failing
        // status throws from post.
        post("v1/register", mapOf("identifier" to email, "password" to password, "country_code" to "SY"))
        post("v1/otp", mapOf("identifier" to email, "type" to 3, "otp" to backend.lastOtp(email), "country_code" to "SY"))
        return email to password
    }

    /** Logs in on device [uuid]: its tokens and the id the backend gave the device. */
    fun login(email: String, password: String, uuid: String): Triple<String, String, Long> {
        val tokens = post(
            "v1/login",
            mapOf("identifier" to email, "password" to password, "uuid" to uuid, "device_type" to 1)
        )
        val access = tokens["access_token"].asString
        // The device is found by its UUID among the account's devices; first throws if the login
        // did not register it.
        val device = gson.fromJson(get("v1/user/device/mine", access), JsonObject::class.java)
            .getAsJsonArray("elements").map { it.asJsonObject }
            .first { it["device_uuid"].asString == uuid }["device_id"].asLong
        return Triple(access, tokens["refresh_token"].asString, device)
    }

    /** An unpaid invoice of the first plan, created as the store's buy button would. */
    fun createInvoice(email: String, password: String): JsonObject {
        // The id sits under the Plan object of the first entry.
        val plan = gson.fromJson(get("v1/plans"), Array<JsonObject>::class.java).first()
            .getAsJsonObject("Plan")["id"].asLong
        return post("v1/user/invoice/create", mapOf("plan_id" to plan, "currency" to "SYP"), token(email, password))
    }

    /** A paid, unused activation code of the first plan, bought by this account. */
    fun paidCode(email: String, password: String): String {
        val invoice = createInvoice(email, password)["uuid"].asString
        post("v1/user/mtn/$invoice/initiate", mapOf("customer_phone" to "0944000000"), token(email, password))
        // markPaid returns the activation code for the paid invoice.
        return backend.markPaid(invoice)
    }

    /** Activates a paid code for the account, as redeeming it in the app would. */
    fun activate(email: String, password: String, code: String) {
        post("v1/user/subscription/qr/activate/$code", emptyMap<String, Any>(), token(email, password))
    }

    /** Activates a newly bought code for the account. */
    fun subscribe(email: String, password: String) = activate(email, password, paidCode(email, password))

    // Each call logs in with a new random UUID, so the backend sees a different device every time.
    private fun token(email: String, password: String) = post(
        "v1/login",
        mapOf("identifier" to email, "password" to password, "uuid" to UUID.randomUUID().toString(), "device_type" to 1)
    )["access_token"].asString

    private fun get(path: String, token: String? = null): String =
        http.newCall(
            Request.Builder().url(backend.baseUrl() + path)
                .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        ).execute().use {
            // A failing status throws IllegalStateException naming the path and code.
            check(it.isSuccessful) { "GET $path: ${it.code}" }
            it.body.string()
        }

    private fun post(path: String, body: Map<String, Any?>, token: String? = null): JsonObject {
        val request = Request.Builder().url(backend.baseUrl() + path)
            .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
        token?.let { request.header("Authorization", "Bearer $it") }
        return http.newCall(request.build()).execute().use {
            val text = it.body.string()
            // The body is read before the check so the error message can carry it.
            check(it.isSuccessful) { "POST $path: ${it.code} $text" }
            // An empty body parses to null, which becomes an empty JsonObject.
            gson.fromJson(text, JsonObject::class.java) ?: JsonObject()
        }
    }
}

/**
 * The app's own SecureStorage, as Hilt makes it: the VPN service is created the way Android
 * creates it, and Hilt injects its storage.
 */
fun appSecureStorage(): SecureStorage =
    Robolectric.buildService(MyVpnService::class.java).create().get().secureStorage

/** A JWT-shaped access token for user [id], expiring [expiresInSeconds] from now. */
fun accessToken(id: Long, expiresInSeconds: Long): String {
    // URL-safe Base64 without padding, the encoding of JWT segments.
    val encoder = Base64.getUrlEncoder().withoutPadding()
    // Seconds since the epoch; a negative argument gives a past expiry, as -60 makes the token
    // expire a minute before it is made.
    val exp = System.currentTimeMillis() / 1000 + expiresInSeconds
    val payload = """{"id":$id,"type":1,"exp":$exp}"""
    // Header, payload and the literal signature segment, each encoded and joined by dots.
    return listOf("""{"alg":"HS256"}""", payload, "signature")
        .joinToString(".") { encoder.encodeToString(it.toByteArray()) }
}
