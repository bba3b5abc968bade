// Stand-in for the phone starting the app, run by the README's start command only (it is not a
// test). Under Robolectric it creates the application, launches MainActivity against the backend
// stand-in, lets it settle, prints the route it reached and the texts on screen, and writes a
// picture of the screen to target/start-screen.png.
package com.dralerix.shamvpn.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import com.dralerix.shamvpn.AuthState
import com.dralerix.shamvpn.MainActivity
import com.dralerix.shamvpn.MainActivityViewModel
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private val phone = object : ExternalResource() {
        override fun before() {
            PhoneHost.prepare()
        }
    }
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(phone).around(app)

    @Test
    fun start() {
        val viewModel = ViewModelProvider(app.activity)[MainActivityViewModel::class.java]
        // The main looper must run between checks for the app's coroutines to go on.
        val end = System.currentTimeMillis() + 20_000
        while (viewModel.authState.value !is AuthState.Ready && System.currentTimeMillis() < end) {
            app.waitForIdle()
            Thread.sleep(20)
        }
        app.waitForIdle()

        println("Route: " + (viewModel.authState.value as AuthState.Ready).destination)
        val roots = app.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
        println("Texts on screen:")
        roots.flatMap { texts(it) }.forEach { println("  $it") }

        val screen = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val picture = File("target/start-screen.png")
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + picture.absolutePath)
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
