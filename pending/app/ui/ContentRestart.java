/*
 * Repeats one of two PassphraseHelper calls, titledContent or editorContent, using a stored theme,
 * title, duration, content and flags. invoke casts its first argument to the composer type,
 * unboxes the second as an Integer, and passes flags with the low bit set through b1.b_2.x.
 */
package app.ui;

import app.editor.BookEditor;

/**
 * Each constructor fixes kind, and kind decides whether content is cast to ba.b_2 or to
 * BookEditor; the wrong one throws ClassCastException.
 */
public final class ContentRestart implements ba.d_2 {
    public final int kind;
    public final c0.t_2 theme;
    public final String title;
    /**
     * durationMs is passed unchanged to both helpers.
     */
    public final long durationMs;
    public final Object content;
    public final int flags;

    public ContentRestart(c0.t_2 theme, String title, long durationMs, ba.b_2 content, int flags) {
        // This constructor takes ba.b_2 content, so kind 0 is always paired with a value that
        // passes the cast in case 0.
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
                    ba.b_2 content = (ba.b_2) this.content;
                    b1.u_2 composer = (b1.u_2) o;
                    ((Integer) o1).intValue();
                    // OR with 1 sets the lowest bit and keeps the rest of flags.
                    int changed = b1.b_2.x(this.flags | 1);
                    PassphraseHelper.titledContent(this.theme, this.title, this.durationMs, content, composer, changed);
                    break;
                }
            default:
                {
                    BookEditor editor = (BookEditor) this.content;
                    b1.u_2 composer = (b1.u_2) o;
                    ((Integer) o1).intValue();
                    int changed = b1.b_2.x(this.flags | 1);
                    // editorContent takes the editor before the title, unlike titledContent, which
                    // takes the title first.
                    PassphraseHelper.editorContent(this.theme, editor, this.title, this.durationMs, composer, changed);
                    break;
                }
        }
        // n9.z_2.a is returned for both kinds.
        return n9.z_2.a;
    }

    public ContentRestart(c0.t_2 theme, BookEditor content, String title, long durationMs, int flags) {
        // The BookEditor constructor fixes kind 1, which the switch sends to the default branch
        // and its BookEditor cast.
        this.kind = 1;
        this.theme = theme;
        this.content = content;
        this.title = title;
        this.durationMs = durationMs;
        this.flags = flags;
    }
}
