/*
 * Bundles several unrelated deferred actions behind one Function0, and kind decides how the
 * untyped first and second objects are cast and used. Kinds 0 and 1 open a book or a chapter in a
 * BookEditor by the slot's id, and kind 2 appends a RemoteFolder to a list held in a MutableState.
 * Every other kind drives an OkHttp HTTP/2 reader loop, then closes the connection with error
 * codes that depend on how the loop ended. Any throwable from a branch, checked or not, leaves
 * invoke as it is through rethrowUnchecked.
 */
package app.ui;

import app.editor.BookEditor;
import core.model.BookSlot;
import core.model.ChapterSlot;
import folder.RemoteFolder;
import java.io.IOException;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import androidx.compose.runtime.MutableState;
import okhttp3.internal._UtilCommonKt;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Reader;

public final class ConnectionTask implements Function0 {
    public final int kind;
    /**
     * Meaning depends on kind: the BookEditor, the RemoteFolder or the Http2Reader.
     */
    public final Object first;
    /**
     * Meaning depends on kind: the BookSlot, the ChapterSlot, the MutableState holding a List, or
     * the Http2Connection.
     */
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
            Unit result = Unit.INSTANCE;
            Object first = this.first;
            Object second = this.second;
            switch (branch) {
                case 0:
                    ((BookEditor) first).openBook(((BookSlot) second).getId());
                    return result;
                case 1:
                    BookEditor editor = (BookEditor) first;
                    String chapterId = ((ChapterSlot) second).getId();
                    BookEditor.Companion companion = BookEditor.Companion;
                    // The second argument to openChapter is always null here.
                    editor.openChapter(chapterId, null);
                    return result;
                case 2:
                    MutableState state = (MutableState) second;
                    // plus builds a new list with the folder at the end, so the state receives a
                    // different instance instead of a mutated one; a list of two folders is
                    // replaced by a new list of three.
                    state.setValue(CollectionsKt.plus((List) state.getValue(), (RemoteFolder) first));
                    return result;
                default:
                    Http2Connection writer = (Http2Connection) second;
                    Http2Reader reader = (Http2Reader) first;
                    ErrorCode connectionCode = ErrorCode.INTERNAL_ERROR;
                    ErrorCode streamCode;
                    Throwable thrown;
                    label: {
                        try {
                            // The first frame must be the SETTINGS preface, read with the flag set
                            // to true; a false result ends the task through the IOException path.
                            if (!reader.nextFrame(true, writer.getReaderRunnable())) {
                                throw new IOException("Required SETTINGS preface not received");
                            }
                            // Reads repeat until nextFrame returns false.
                            while (reader.nextFrame(false, writer.getReaderRunnable())) {
                            }
                            // A clean end of the loop leads to closing with NO_ERROR as the first
                            // code, CANCEL as the second, and no exception.
                            streamCode = ErrorCode.NO_ERROR;
                        } catch (IOException e2) {
                            // An IOException, including a missing preface, jumps past the label,
                            // where both codes become PROTOCOL_ERROR and the exception is passed
                            // to close.
                            ioError = e2;
                            streamCode = connectionCode;
                            break label;
                        } catch (Throwable e2) {
                            thrown = e2;
                            streamCode = connectionCode;
                            // Any other throwable reports INTERNAL_ERROR twice with no exception,
                            // then is rethrown after the reader is closed.
                            writer.close$okhttp(streamCode, connectionCode, ioError);
                            _UtilCommonKt.closeQuietly(reader);
                            throw thrown;
                        }
                        try {
                            try {
                                // lets the checked exception below be caught
                                if (false) {
                                    throw (IOException) null;
                                }
                                connectionCode = ErrorCode.CANCEL;
                            } catch (IOException e2) {
                                ioError = e2;
                                break label;
                            }
                        } catch (Throwable e2) {
                            thrown = e2;
                            writer.close$okhttp(streamCode, connectionCode, ioError);
                            _UtilCommonKt.closeQuietly(reader);
                            throw thrown;
                        }
                        writer.close$okhttp(streamCode, connectionCode, null);
                        // Every path closes the reader after closing the connection.
                        _UtilCommonKt.closeQuietly(reader);
                        return result;
                    }
                    try {
                        connectionCode = ErrorCode.PROTOCOL_ERROR;
                    } catch (Throwable e2) {
                        thrown = e2;
                        writer.close$okhttp(streamCode, connectionCode, ioError);
                        _UtilCommonKt.closeQuietly(reader);
                        throw thrown;
                    }
                    // The first code here is PROTOCOL_ERROR as well, not the INTERNAL_ERROR still
                    // held in streamCode.
                    writer.close$okhttp(connectionCode, connectionCode, ioError);
                    _UtilCommonKt.closeQuietly(reader);
                    return result;
            }
        } catch (Throwable undeclared) {
            // rethrowUnchecked throws the original throwable itself, typed as unchecked, so an
            // IOException leaves invoke unwrapped even though invoke declares no exceptions; its
            // return value is never reached.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Builds the HTTP/2 reader task: kind 3 reaches the default branch, with the reader stored in
     * first and the connection in second.
     */
    public ConnectionTask(Http2Connection writer, Http2Reader reader) {
        this.kind = 3;
        this.second = writer;
        this.first = reader;
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
