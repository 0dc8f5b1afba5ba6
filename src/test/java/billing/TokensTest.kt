/*
 * Checks the token balance display and the billing dialog's purchases against the server
 * replacement, with RevenueCat's Purchases answering paid or unpaid through its paid flag.
 * openTokens seeds an account of 12,345 tokens, starts the app and opens the dialog from the
 * footer. It retries that click, because a dialog that is still fading can swallow it. marked
 * renders the scene and looks for the palette's warning colour inside a node's bounds, which is
 * how the low-balance mark is seen. requests counts GET lines for a path in the server log, so
 * tests can measure refresh rounds as differences around a purchase.
 */
package billing

import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsNode
import app.theme.AppPalette
import com.revenuecat.purchases.Purchases
import fyi.ashleylewis.pelnenex.SceneDriver
import fyi.ashleylewis.pelnenex.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.jetbrains.skia.Bitmap
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import replacement.tokenAccount

/** The token balance and purchases, against the server replacement and the RevenueCat stand-in. */
@RunWith(RobolectricTestRunner::class)
class TokensTest {
    private val account = "writer@example.com"
    /**
     * The footer label for the seeded balance has no thousands separator, unlike the dialog's
     * 12,345.
     */
    private val footer = "// 12345 TOKENS"

    /** Launches the app for an account of 12,345 tokens ([lifetime] or not), skips the vault offer and opens the billing dialog from the AI panel's footer. */
    private fun TestApp.openTokens(lifetime: Boolean = false): SceneDriver {
        // Balance and lifetime flag are set on the server account before start, so the app's first
        // fetches already see them.
        server.tokenAccount(account).apply { balance = 12_345; this.lifetime = lifetime }
        val scene = start().scene
        // The footer shows the server's balance, marked low (under 20k) unless the account is lifetime.
        waitFor { scene.find("vault-overlay") == null && scene.findText(footer) != null && scene.marked(scene.findText(footer)) != lifetime }
        // A dialog just closed can take a click before its layer goes.
        repeat(5) {
            // Clicks again only when no dialog appeared within a second; five failed rounds fail
            // the test.
            scene.clickText(footer)
            // Opening, the dialog fetches the balance and the entitlement again (after the start's own fetches).
            if (runCatching { waitFor(1000) { scene.find("token-panel") != null } }.isSuccess) return scene.also { waitFor { requests("/api/billing/entitlement") >= 2 } }
        }
        error("the footer opened no billing dialog")
    }

    /** Whether [node] is drawn in the palette's warning colour: the low-balance mark. */
    private fun SceneDriver.marked(node: SemanticsNode?): Boolean {
        // Renders the whole scene to a fresh bitmap on every call, then scans the node's bounds;
        // one matching pixel is enough.
        val image = Bitmap.makeFromImage(render())
        val b = node!!.boundsInRoot
        // The comparison is exact ARGB, so only a pixel drawn exactly in the warning colour
        // counts, not a blended one.
        return (b.left.toInt() until b.right.toInt()).any { x -> (b.top.toInt() until b.bottom.toInt()).any { y -> image.getColor(x, y) == AppPalette.warning.toArgb() } }
    }

    /**
     * Counts only lines equal to GET plus the path, under the log's lock because the server
     * appends to the log while it serves.
     */
    private fun TestApp.requests(path: String) = synchronized(server.log) { server.log.count { it == "GET $path" } }

    /** The start's balance in the footer (low: under 20k) and the dialog, with both products at the store's prices. */
    @Test
    fun theBalanceShowsInTheFooterAndTheDialogListsTheProducts() = TestApp().use { app ->
        val scene = app.openTokens()
        // 12,345 is under the 20k threshold, so the dialog's balance carries the mark too.
        app.waitFor { scene.marked(scene.findText("12,345")) }
        // Waits for the button text, since the prices shown come from the store's products.
        app.waitFor { scene.find("buy-topup") != null && scene.text("buy-topup") == "BUY 100K TOKENS \u00b7 US$4.99" }
        assertEquals("LIFETIME ACCESS \u00b7 US$39.99", scene.text("buy-lifetime"))
    }

    /** BUY opens the store, which answers unpaid: the dialog says so and nothing is credited. */
    @Test
    fun anUnpaidPurchaseIsRefusedAndTheDialogSaysSo() = TestApp().use { app ->
        val scene = app.openTokens()
        app.waitForTag("buy-topup").click("buy-topup")
        app.waitFor { scene.findText("Purchase failed \u2014 try again shortly.") != null }
        // No purchase recorded and the server balance unchanged: nothing was credited.
        assertNull(app.graph.billing.lastPurchase.value)
        assertEquals(12_345, app.server.tokenAccount(account).balance)
        // The buy button stays, so the user can try again.
        assertTrue(scene.find("buy-topup") != null)
    }

    @Test
    fun aLifetimeAccountSeesNoPurchaseButtons() = TestApp().use { app ->
        val scene = app.openTokens(lifetime = true)
        app.waitFor { scene.findText("LIFETIME ACCESS \u2014 continuations are unmetered.") != null }
        // Both buttons are absent from the scene, not merely disabled.
        assertTrue(scene.find("buy-topup") == null && scene.find("buy-lifetime") == null)
    }

    /** Paid, a top-up goes through; the app then refreshes the balance and the entitlement (five rounds) and closes the dialog. */
    @Test
    fun aPaidTopUpRefreshesTheBalanceAndEntitlement() = TestApp().use { app ->
        val scene = app.openTokens()
        // A global flag on Purchases; the finally block resets it, so a failure here does not make
        // later tests' purchases paid.
        Purchases.paid = true
        try {
            // Taken before the click, so only refreshes caused by the purchase are counted.
            val before = app.requests("/api/billing/entitlement")
            app.waitForTag("buy-topup").click("buy-topup")
            // A longer timeout than elsewhere, to leave room for all five refresh rounds.
            app.waitFor(15_000) { app.graph.billing.lastPurchase.value != null }
            // A top-up never shows the lifetime entitlement, so the refresh loop runs all five
            // rounds.
            assertEquals(5, app.requests("/api/billing/entitlement") - before)
        } finally {
            Purchases.paid = false
        }
        // 100,000 credited to 12,345 gives 112,345, shown once the dialog has closed.
        app.waitFor { scene.find("token-panel") == null && scene.findText("// 112345 TOKENS") != null }
        // 112,345 is above 20k, so the low-balance mark is gone.
        assertFalse(scene.marked(scene.findText("// 112345 TOKENS")))
    }

    /** A lifetime purchase stops refreshing at the first refresh that shows the entitlement. */
    @Test
    fun aPaidLifetimePurchaseStopsRefreshingOnceEntitled() = TestApp().use { app ->
        app.openTokens()
        Purchases.paid = true
        try {
            // Measured on the balance endpoint: one new request means the refresh loop ended after
            // its first round.
            val before = app.requests("/api/tokens")
            app.waitForTag("buy-lifetime").click("buy-lifetime")
            app.waitFor { app.graph.billing.lastPurchase.value != null }
            assertEquals(1, app.requests("/api/tokens") - before)
        } finally {
            Purchases.paid = false
        }
        // The billing config now reports lifetime, the state that ended the loop.
        assertTrue(app.graph.billing.configFlow.value.lifetime)
    }
}
