package app.ui;

import app.editor.BookEditor;
import core.model.BookSlot;
import core.model.ChapterSlot;
import folder.RemoteFolder;
import java.io.IOException;
import java.util.List;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 opens a book, 1 a chapter, 2 updates a list state, 3 runs the reader loop.
 */
public final class ConnectionTask implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ConnectionTask(int flags, Object o, Object o1) {
        this.kind = flags;
        this.first = o;
        this.second = o1;
    }

    @Override
    public final Object invoke() {
        try {
            int branch = this.kind;
            IOException ioError = null;
            n9.z_2 result = n9.z_2.a;
            Object first = this.first;
            Object second = this.second;
            switch (branch) {
                case 0:
                    ((BookEditor) first).openBook(((BookSlot) second).id);
                    return result;
                case 1:
                    BookEditor editor = (BookEditor) first;
                    String chapterId = ((ChapterSlot) second).id;
                    BookEditor.Companion companion = BookEditor.Companion;
                    editor.openChapter(chapterId, null);
                    return result;
                case 2:
                    b1.j1_2 state = (b1.j1_2) second;
                    state.setValue(o9.l_2.Q0((List) state.getValue(), (RemoteFolder) first));
                    return result;
                default:
                    nb.o_2 writer = (nb.o_2) second;
                    nb.s_2 reader = (nb.s_2) first;
                    nb.b_2 connectionCode = nb.b_2.INTERNAL_ERROR;
                    nb.b_2 streamCode;
                    Throwable thrown;
                    label: {
                        try {
                            // The first read must return true, or the run ends as an IOException.
                            if (!reader.a(true, this)) {
                                throw new IOException("Required SETTINGS preface not received");
                            }
                            // Reads repeat until a returns false.
                            while (reader.a(false, this)) {
                            }
                            streamCode = nb.b_2.NO_ERROR;
                        } catch (IOException e2) {
                            ioError = e2;
                            streamCode = connectionCode;
                            break label;
                        } catch (Throwable e2) {
                            thrown = e2;
                            streamCode = connectionCode;
                            // Any other throwable reports INTERNAL_ERROR twice with no exception,
                            // then is rethrown after the reader goes to hb.c_2.b.
                            writer.a(streamCode, connectionCode, ioError);
                            hb.c_2.b(reader);
                            throw thrown;
                        }
                        try {
                            try {
                                // lets the checked exception below be caught
                                if (false) {
                                    throw (IOException) null;
                                }
                                connectionCode = nb.b_2.CANCEL;
                            } catch (IOException e2) {
                                ioError = e2;
                                break label;
                            }
                        } catch (Throwable e2) {
                            thrown = e2;
                            writer.a(streamCode, connectionCode, ioError);
                            hb.c_2.b(reader);
                            throw thrown;
                        }
                        // A clean end reports NO_ERROR and CANCEL with no exception.
                        writer.a(streamCode, connectionCode, null);
                        // Every path passes the reader to hb.c_2.b after writer.a.
                        hb.c_2.b(reader);
                        return result;
                    }
                    try {
                        connectionCode = nb.b_2.PROTOCOL_ERROR;
                    } catch (Throwable e2) {
                        thrown = e2;
                        writer.a(streamCode, connectionCode, ioError);
                        hb.c_2.b(reader);
                        throw thrown;
                    }
                    // An IOException reports PROTOCOL_ERROR for both codes along with that
                    // exception.
                    writer.a(connectionCode, connectionCode, ioError);
                    hb.c_2.b(reader);
                    return result;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * This constructor stores the reader in first and the writer in second, the reverse of its
     * parameter order.
     */
    public ConnectionTask(nb.o_2 writer, nb.s_2 reader) {
        this.kind = 3;
        this.second = writer;
        this.first = reader;
    }

    /**
     * Type erasure makes the cast unchecked, so a checked exception escapes invoke without a
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
