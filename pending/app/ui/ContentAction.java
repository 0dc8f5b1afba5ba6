package app.ui;

import app.editor.BookEditor;

/**
 * Each constructor fixes kind, and kind decides whether content is cast to kotlin.jvm.functions.Function1 or to
 * BookEditor; the wrong one throws ClassCastException.
 */
public final class ContentAction implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final androidx.compose.foundation.layout.ColumnScope theme;
    public final String title;
    public final long durationMs;
    public final Object content;
    public final int flags;

    public ContentAction(androidx.compose.foundation.layout.ColumnScope theme, String title, long durationMs, kotlin.jvm.functions.Function1 content, int flags) {
        this.kind = 0;
        this.theme = theme;
        this.title = title;
        this.durationMs = durationMs;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (this.kind) {
            case 0:
                {
                    kotlin.jvm.functions.Function1 content = (kotlin.jvm.functions.Function1) this.content;
                    androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) o;
                    ((Integer) o1).intValue();
                    // OR with 1 sets the lowest bit and keeps the rest of flags.
                    int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                    PassphraseHelper.titledContent(this.theme, this.title, this.durationMs, content, composer, changed);
                    break;
                }
            default:
                {
                    BookEditor editor = (BookEditor) this.content;
                    androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) o;
                    ((Integer) o1).intValue();
                    int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                    // editorContent takes the editor before the title, unlike titledContent, which
                    // takes the title first.
                    PassphraseHelper.editorContent(this.theme, editor, this.title, this.durationMs, composer, changed);
                    break;
                }
        }
        return kotlin.Unit.INSTANCE;
    }

    public ContentAction(androidx.compose.foundation.layout.ColumnScope theme, BookEditor content, String title, long durationMs, int flags) {
        this.kind = 1;
        this.theme = theme;
        this.content = content;
        this.title = title;
        this.durationMs = durationMs;
        this.flags = flags;
    }
}
