package fyi.ashleylewis.pelnenex

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: launches MainActivity against the server replacement and writes the
 * main writing screen to target/screen.png. Not a test (surefire's default names leave it out).
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        TestApp().use { app ->
            val scene = app.launch().waitForTag("editor-body")
            // Signed in for the first time, the app offers to set up the vault: the example skips it.
            app.waitFor { scene.findText("SKIP FOR NOW") != null }
            scene.clickText("SKIP FOR NOW")
            app.waitFor { scene.find("vault-overlay") == null }
            scene.png(File("target/screen.png"))
        }
    }
}
