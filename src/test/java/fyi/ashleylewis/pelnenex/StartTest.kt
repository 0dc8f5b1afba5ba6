package fyi.ashleylewis.pelnenex

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** The start: the graph comes up, signs in through the browser and shows the "default" book's editor. */
    @Test
    fun mainActivityShowsTheEditorOfTheDefaultBook() {
        TestApp().use { app ->
            val scene = app.launch().waitForTag("editor-body")
            assertEquals("default", app.graph.editor.state.value.currentBookId)
            assertEquals("writer@example.com", app.server.tokens[app.graph.auth.token.value])
            assertEquals("Untitled Novel", scene.text("editor-title"))
        }
    }
}
