/*
 * Bundles unrelated platform helpers into one class whose behaviour depends on an integer tag and
 * a single untyped data slot. Each constructor fixes the tag and puts into data the object that
 * the matching methods later cast back, such as secure preferences, a connection pool, a keyboard
 * target, a state flow or a cache map. A method works only on a holder whose data has the type
 * that method casts to. The companion object holds an SVG path-data parser, which uses a holder's
 * FloatArray as a growing argument buffer, and a float parser that returns a position and float
 * bits packed in one Long. It also holds a prefetch scheduler that reads a LazyListState's layout
 * without registering a state read.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")
@file:OptIn(okhttp3.internal.OkHttpInternalApi::class)

package app.core

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat.AccessibilityNodeProviderApi26
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat.AccessibilityNodeProviderApi19
import android.content.ClipDescription
import androidx.compose.ui.graphics.vector.Mantissa64
import androidx.compose.ui.graphics.vector.PowersOfTen
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.graphics.vector.PathNode.ArcTo
import com.android.billingclient.api.QueryProductDetailsParams.Product as ProductRequest
import androidx.compose.ui.graphics.vector.PathNode.CurveTo
import androidx.compose.ui.graphics.vector.PathNode.HorizontalTo
import androidx.compose.ui.graphics.vector.PathNode.LineTo
import androidx.compose.ui.graphics.vector.PathNode.MoveTo
import androidx.compose.ui.graphics.vector.PathNode.QuadTo
import androidx.emoji2.text.EmojiCompat.ListenerDispatcher
import androidx.compose.ui.graphics.vector.PathNode.ReflectiveCurveTo
import okhttp3.internal.connection.ConnectionListener as PoolListener
import okhttp3.internal.connection.RealConnectionPool
import androidx.compose.ui.graphics.vector.PathNode.ReflectiveQuadTo
import androidx.compose.ui.graphics.vector.PathNode.VerticalTo
import kotlin.NoWhenBranchMatchedException
import androidx.compose.runtime.mutableStateOf as FixedBooleanState
import androidx.emoji2.text.EmojiCompat
import androidx.compose.ui.graphics.vector.PathNode.Close as ClosePath
import androidx.compose.ui.graphics.vector.PathNode.RelativeArcTo
import androidx.compose.ui.graphics.vector.PathNode.RelativeCurveTo
import androidx.compose.ui.graphics.vector.PathNode.RelativeHorizontalTo
import androidx.core.view.inputmethod.InputContentInfoCompat.InputContentInfoCompatBaseImpl
import androidx.core.view.inputmethod.InputContentInfoCompat.InputContentInfoCompatApi25Impl
import androidx.compose.ui.graphics.vector.PathNode.RelativeLineTo
import kotlin.SynchronizedLazyImpl
import androidx.core.view.SoftwareKeyboardControllerCompat
import androidx.compose.ui.graphics.vector.PathNode.RelativeMoveTo
import androidx.compose.ui.input.pointer.PositionCalculator
import androidx.compose.foundation.lazy.LazyListMeasureResult
import androidx.compose.foundation.lazy.LazyListState
import kotlin.UNINITIALIZED_VALUE
import androidx.compose.ui.graphics.vector.PathNode.RelativeQuadTo
import androidx.compose.ui.graphics.vector.PathNode.RelativeReflectiveCurveTo
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.compose.ui.graphics.vector.PathNode.RelativeReflectiveQuadTo
import androidx.compose.ui.graphics.vector.PathNode.RelativeVerticalTo
import androidx.compose.ui.input.pointer.InternalPointerEvent
import androidx.compose.ui.input.pointer.PointerInputEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.datastore.core.State as DataStoreState
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState.PrefetchHandle
import androidx.datastore.core.UnInitialized
import androidx.datastore.core.Data
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import kotlinx.serialization.json.internal.DescriptorSchemaCache
import kotlinx.serialization.descriptors.SerialDescriptor as Descriptor
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot.Companion as SnapshotAccess
import androidx.compose.runtime.mutableStateOf
import okhttp3.internal.concurrent.TaskRunner
import androidx.compose.ui.graphics.vector.PathNode
import security.SecurePrefsFactory
import okhttp3.internal.connection.RouteDatabase
import androidx.compose.ui.input.pointer.PointerInputChangeEventProducer
import androidx.compose.runtime.snapshots.Snapshot as StateSnapshot
import java.net.Socket
import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReadWriteLock

/**
 * Open so subclasses can override the accessibility hooks, which report nothing by default. The
 * type is fixed once a constructor runs. data stays writable, and validateProducts and
 * parsePathData replace it.
 */
open class MultiTypeHolder {
    /**
     * Tag naming which kind of object data holds. Most methods cast data to one kind, so calling
     * one on a holder built with another tag fails with a cast error.
     */
    val type: Int
    /**
     * The single payload slot. It is null unless a constructor or method fills it.
     */
    var data: Any? = null

    /**
     * Stores the pair as given without checking that data suits the tag. The keyboard constructor
     * uses it to wrap a View under tag 2.
     */
    constructor(type: Int, data: Any?) {
        this.type = type
        this.data = data
    }

    /**
     * Sets only the tag, so data keeps its null default whatever flag is.
     */
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    /**
     * Example: MultiTypeHolder(26) holds an AtomicInteger at 0. MultiTypeHolder(27) holds a flow
     * that starts at UnInitialized, a state that updateState always replaces.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            // Default data depends on type and platform level. Unlisted types get none.
            9 -> data = if (Build.VERSION.SDK_INT >= 26) AccessibilityNodeProviderApi26(this) else AccessibilityNodeProviderApi19(this)
            // Per-descriptor cache read by getCached. The concurrent map lets threads read and add
            // entries without extra locking.
            16 -> data = ConcurrentHashMap<Any, Any>(16)
            // Read back by producePointerChanges.
            21 -> data = PointerInputChangeEventProducer()
            26 -> data = AtomicInteger(0)
            // The flow that getState and updateState cast data to.
            27 -> data = MutableStateFlow<Any?>(UnInitialized)
            else -> data = null
        }
    }

    /**
     * Builds tag 15, whose preferences back getSecureString, putSecureString, removeSecureString
     * and saveString.
     */
    constructor(context: Context) {
        type = 15
        // Encrypted preferences that cannot be opened are deleted and created again.
        data = runCatching { SecurePrefsFactory.create(context) }
            .getOrElse {
                // Runs only when the first create throws, and everything stored in that
                // preferences file is lost. A failure of the second create is not caught, so it
                // leaves the constructor.
                context.deleteSharedPreferences("pelnenex_secure")
                SecurePrefsFactory.create(context)
            } as SharedPreferences?
    }

    /**
     * Builds tag 22 with a pool that closeIdleConnections later empties. The pool's limits come
     * from the fixed values below.
     */
    constructor(
        readTimeout: Int,
        writeTimeout: Int,
        connectTimeout: Int,
        pingInterval: Int,
        retryOnFailure: Boolean,
        fastFallback: Boolean,
        settings: RouteDatabase?
    ) {
        type = 22
        val unit = TimeUnit.MINUTES
        val taskRunner = TaskRunner.INSTANCE
        val listener = PoolListener.NONE
        // Keeps at most five idle connections, each for up to five minutes, and reports pool
        // events to no listener.
        data = RealConnectionPool(taskRunner, 5, 5L, unit, listener)
    }

    /**
     * Builds tag 3 for keyboard control. A null view is accepted here and only matters to later
     * calls.
     */
    constructor(view: View?) {
        type = 3
        if (Build.VERSION.SDK_INT >= 30) {
            // API 30 and above use the Impl30 controller from androidx core.
            val controller = SoftwareKeyboardControllerCompat.Impl30(view)
            controller.view = view
            data = controller
        } else {
            // Below API 30, data is a tag-2 holder whose data is the view itself. That is the form
            // focusFirstView and hideKeyboard cast to View.
            data = MultiTypeHolder(2, view)
        }
    }

    /**
     * Builds tag 1 with an empty CopyOnWriteArrayList. It copies on each write, so an iteration
     * sees a fixed snapshot while other threads add.
     */
    constructor(host: Runnable?) {
        type = 1
        data = CopyOnWriteArrayList<Any?>()
        HashMap<Any?, Any?>()
    }

    /**
     * Builds tag 11. API 25 and above get the Api25 implementation and older levels the base one,
     * both given the same three values.
     */
    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) {
        type = 11
        data = if (Build.VERSION.SDK_INT >= 25) {
            InputContentInfoCompatApi25Impl(contentUri, description, linkUri)
        } else {
            InputContentInfoCompatBaseImpl(contentUri, description, linkUri)
        }
    }

    /**
     * Builds tag 17. The factory must be non-null, since !! throws NullPointerException.
     * SynchronizedLazyImpl runs it once, under a lock, on the first value read and caches the
     * result.
     */
    constructor(factory: ValueFactory?) {
        type = 17
        data = SynchronizedLazyImpl(factory!!, UNINITIALIZED_VALUE)
    }

    /**
     * Provider hooks reached through the provider built for tag 9, which is given this holder. By
     * default they add no extra data, create and find no node, and report every action as not
     * handled.
     */
    open fun addExtraDataToNodeInfo(virtualViewId: Int, info: AccessibilityNodeInfoCompat?, extraDataKey: String?, arguments: Bundle?) {}

    open fun createNodeInfo(virtualViewId: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    open fun findFocusedNode(focus: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    open fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    /**
     * Needs data to be a View, as in the tag-2 holder built by the keyboard constructor. A null
     * view makes this do nothing.
     */
    open fun focusFirstView() {
        val view = data as View?
        if (view != null) {
            var target: View?
            if (!view.isInEditMode && !view.onCheckIsTextEditor()) {
                // For a view that is neither in edit mode nor a text editor, the keyboard goes to
                // whatever already has focus in its window. Otherwise the view takes focus and
                // becomes the target.
                target = view.rootView.findFocus()
            } else {
                view.requestFocus()
                target = view
            }
            if (target == null) {
                // With nothing focused, falls back to the window's content root.
                target = view.rootView.findViewById<View>(android.R.id.content)
            }
            // Shows the keyboard only for a target whose window has focus.
            if (target != null && target.hasWindowFocus()) {
                // Posting puts the call on the target's message queue, so it runs after the work
                // now in progress. The 0 passes no flags.
                target.let { v -> v.post { (v.context.getSystemService("input_method") as InputMethodManager).showSoftInput(v, 0) } }
            }
        }
    }

    /**
     * Tag 16: looks up the map for descriptor, then the value for key, and returns null when
     * either is missing. Values of the outer map are cast without a check, so a wrongly typed
     * entry fails only when used.
     */
    open fun getCached(descriptor: Descriptor, key: CacheKey?): Any? {
        @Suppress("UNCHECKED_CAST")
        val map = (data as ConcurrentHashMap<Any, Map<Any?, Any?>>).get(descriptor)
        val value = if (map != null) map[key] else null
        if (value == null) {
            return null
        }
        return value
    }

    /**
     * Returns null both for a missing key and for any failure, including data not being
     * SharedPreferences.
     */
    open fun getSecureString(key: String?): String? {
        return runCatching { (data as SharedPreferences).getString(key, null) }.getOrNull()
    }

    /**
     * apply queues the write asynchronously. Any exception while building the edit is swallowed,
     * so callers get no error signal.
     */
    open fun removeSecureString(key: String?) {
        runCatching { (data as SharedPreferences).edit().remove(key).apply() }
    }

    /**
     * Same pattern as removeSecureString: the write is queued with apply and errors are dropped.
     */
    open fun putSecureString(key: String?, value: String) {
        runCatching { (data as SharedPreferences).edit().putString(key, value).apply() }
    }

    /** Stores [value] under [key] in the secure preferences (the UI's name for [putSecureString]). */
    open fun saveString(key: String?, value: String) = putSecureString(key, value)

    /**
     * Tag 27: returns the flow's current state without waiting.
     */
    open fun getState(): StatusUpdate? {
        return (data as AtomicState).value as StatusUpdate?
    }

    /**
     * Retries until compareAndSet succeeds with the value it read, so a concurrent change makes it
     * recompute from the newer state instead of overwriting it. ReadException and UnInitialized
     * always give way, Data gives way only to a higher level, and Final never changes. Example: a
     * current Data at level 3 stays for a new level 3 and is replaced by a new level 4.
     */
    open fun updateState(newState: StatusUpdate) {
        val holder = data as AtomicState
        while (true) {
            val current = holder.value as StatusUpdate?
            val next: StatusUpdate? = if (current is ReadException || current == UnInitialized.INSTANCE) {
                newState
            } else if (current is Data) {
                // A leveled status only gives way to a higher level.
                if (newState.level <= current.level) current else newState
            } else if (current is Final) {
                current
            } else {
                // Any state outside these four kinds ends the update with this exception.
                throw NoWhenBranchMatchedException()
            }
            // compareAndSet also succeeds when next equals current, so the cases that keep the
            // state return without changing the flow.
            if (holder.compareAndSet(current, next)) {
                return
            }
        }
    }

    /**
     * Returns a Boolean state that turns true once EmojiCompat reports it has initialized. When
     * loading has already succeeded, it returns a state fixed at true.
     */
    open fun emojiLoadState(): ObservableState {
        val loader = EmojiCompat.getInstance()
        if (loader.currentLoadState() == 1) {
            return FixedBooleanState(true)
        }
        // Starts false, and only the callback below sets it to true.
        val state: MutableObservableState = mutableStateOf(false)
        val callback = object : EmojiCompat.InitCallback() { override fun onInitialized() { state.value = true } }
        (loader.lock as ReadWriteLock).writeLock().lock()
        try {
            // If loading has not finished, the callback joins initCallbacks and runs when loading
            // ends. If it has finished, the result is dispatched at once through the main handler,
            // so the callback runs on that handler's thread.
            if (loader.loadState != 1 && loader.loadState != 2) {
                loader.initCallbacks.add(callback)
            } else {
                val handler: Handler = loader.mainHandler
                val loadState = loader.loadState
                val callbacks = Arrays.asList(callback)
                handler.post(ListenerDispatcher(callbacks, loadState, null))
            }
        } finally {
            (loader.lock as ReadWriteLock).writeLock().unlock()
        }
        // Returned before the callback fires, so callers observe it for the change. A failed load
        // leaves it false, because only onInitialized is overridden.
        return state
    }

    /**
     * Needs data to be a View. Hides the keyboard for the view's window token with no flags, and
     * does nothing for a null view.
     */
    open fun hideKeyboard() {
        val view = data as View?
        if (view != null) {
            (view.context.getSystemService("input_method") as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Tag 21: delegates to the producer built in the tag constructor.
     */
    open fun producePointerChanges(events: PointerInputEvent, node: PositionCalculator): InternalPointerEvent {
        return (data as PointerInputChangeEventProducer).produce(events, node)
    }

    open fun release() {
        data as ObserverHandle
    }

    /**
     * Tag 22: evictAll closes the pool's idle connections and leaves connections in use open.
     */
    open fun closeIdleConnections() {
        val pool = data as RealConnectionPool
        pool.evictAll()
    }

    /**
     * Checks a billing product list before keeping it. The list must be non-empty, and all product
     * types other than play_pass_subs must match. Example: inapp plus subs gives two types and
     * throws, while subs plus play_pass_subs passes.
     */
    open fun validateProducts(list: ArrayList<ProductRequest>) {
        if (list.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }
        val productTypes = HashSet<Any?>()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val product = iterator.next() as ProductRequest
            if ("play_pass_subs" != product.productType) {
                productTypes.add(product.productType)
            }
        }
        if (productTypes.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        // Stores a read-only copy, so later edits to list do not change data. On either error,
        // data is left as it was.
        this.data = java.util.Collections.unmodifiableList(ArrayList(list))
    }

    companion object {
        /**
         * Parses the number starting at [start]. The result holds the index after the number in the
         * upper 32 bits and the raw float bits (NaN when there is no number) in the lower 32 bits.
         */
        private fun parseNumber(s: String, start: Int, end: Int): Long {
            // An empty range reads as no number and leaves the index at start.
            if (start == end) {
                return (start.toLong() shl 32) or (Float.NaN.toRawBits().toLong() and 0xffffffffL)
            }
            var c = s[start]
            // Only a leading minus is taken. A leading plus is not a digit, so "+1" gives NaN with
            // the index unchanged.
            val negative = c == '-'
            var digitsStart: Int
            if (negative) {
                digitsStart = start + 1
                if (digitsStart == end) {
                    return (digitsStart.toLong() shl 32) or (Float.NaN.toRawBits().toLong() and 0xffffffffL)
                }
                c = s[digitsStart]
                // After a minus, a digit or dot must follow; otherwise the result is NaN with the
                // index just past the minus.
                if (c !in '0'..'9' && c != '.') {
                    return (digitsStart.toLong() shl 32) or (Float.NaN.toRawBits().toLong() and 0xffffffffL)
                }
            } else {
                digitsStart = start
            }
            val textLength = s.length
            var intEnd = digitsStart
            var mantissa = 0L
            // Accumulates integer digits into mantissa, with c holding the next unread char or NUL
            // past the string end, which stops every digit loop. More than 19 digits can overflow
            // mantissa, and the digit-count branch below rebuilds it from the text.
            while (intEnd != end) {
                val digit = c - '0'
                if (digit !in 0..9) {
                    break
                }
                mantissa = mantissa * 10L + digit
                c = if (++intEnd < textLength) s[intEnd] else '\u0000'
            }
            // Counts integer digits only; fraction digits are added below.
            var digitCount = intEnd - digitsStart
            var fracEnd: Int
            val fracStart: Int
            var exponent: Int
            if (intEnd != end && c == '.') {
                fracStart = intEnd + 1
                fracEnd = fracStart
                // Reads four fraction digits at a time while they are all digits.
                while (end - fracEnd >= 4) {
                    // Packs four chars into one Long, 16 bits each, so the test below checks the
                    // whole chunk at once. Any non-digit in it gives -1, which ends the fast loop
                    // and leaves the rest to the one-by-one loop.
                    val chunk = s[fracEnd].code.toLong() or (s[fracEnd + 1].code.toLong() shl 16) or
                        (s[fracEnd + 2].code.toLong() shl 32) or (s[fracEnd + 3].code.toLong() shl 48)
                    val shifted = chunk - 13511005043687472L
                    val fourDigits = if ((((chunk + 19703549022044230L) or shifted) and 0x7f007f007f007fL.inv()) != 0L) {
                        -1
                    } else {
                        ((shifted * 281475406208040961L) ushr 48).toInt()
                    }
                    if (fourDigits < 0) {
                        break
                    }
                    // Shifts mantissa four decimal places before adding the chunk's value, then
                    // moves past the four chars.
                    mantissa = mantissa * 10000L + fourDigits
                    fracEnd += 4
                }
                c = if (fracEnd < textLength) s[fracEnd] else '\u0000'
                while (fracEnd != end) {
                    val digit = c - '0'
                    if (digit !in 0..9) {
                        break
                    }
                    mantissa = mantissa * 10L + digit
                    c = if (++fracEnd < textLength) s[fracEnd] else '\u0000'
                }
                // Fraction digits become a negative exponent and also count as digits. Example:
                // "12.345" gives mantissa 12345, exponent -3 and digitCount 5.
                exponent = fracStart - fracEnd
                digitCount -= exponent
            } else {
                fracEnd = intEnd
                fracStart = fracEnd
                exponent = 0
            }
            // Input with no digits at all, such as "." or "-.", gives NaN at fracEnd.
            if (digitCount == 0) {
                return (fracEnd.toLong() shl 32) or (Float.NaN.toRawBits().toLong() and 0xffffffffL)
            }
            var numberEnd: Int
            var explicitExponent: Int
            // Setting bit 0x20 lowercases the char, so both 'e' and 'E' start an exponent.
            if ((c.code or 0x20) == 101) {
                numberEnd = fracEnd + 1
                val signChar = if (numberEnd < textLength) s[numberEnd] else '\u0000'
                val negativeExponent = signChar == '-'
                // An optional sign after the 'e' is stepped over.
                if (negativeExponent || signChar == '+') {
                    numberEnd = fracEnd + 2
                }
                var expChar = s[numberEnd].code
                explicitExponent = 0
                while (numberEnd != end) {
                    expChar -= 48
                    if (expChar !in 0..9) {
                        break
                    }
                    // Stops growing the exponent once it passes 1024, which keeps the Int from
                    // overflowing on long exponent strings. Such values lie far outside Float
                    // range and reach the string parser at the end.
                    if (explicitExponent < 1024) {
                        explicitExponent = explicitExponent * 10 + expChar
                    }
                    expChar = if (++numberEnd < textLength) s[numberEnd].code else 0
                }
                if (negativeExponent) {
                    explicitExponent = -explicitExponent
                }
                // Example: "1.5e3" has fraction exponent -1 plus 3, giving 2 with mantissa 15, so
                // 15 × 10^2 = 1500.
                exponent += explicitExponent
            } else {
                numberEnd = fracEnd
                explicitExponent = 0
            }
            var truncated = false
            // Above 19 digits mantissa may have overflowed. Leading zeros are discounted first, so
            // input such as many zeros followed by a few real digits keeps its mantissa.
            if (digitCount > 19) {
                // Leading zeros do not count as significant digits.
                var ch = s[digitsStart]
                var skip = digitsStart
                while (numberEnd != end && (ch == '0' || ch == '.')) {
                    if (ch == '0') {
                        digitCount--
                    }
                    skip++
                    ch = if (skip < textLength) s[skip] else '\u0000'
                }
                if (digitCount > 19) {
                    // Keeps only the leading 19 digits and moves the rest into the exponent.
                    var intChar = s[digitsStart]
                    mantissa = 0L
                    // Rebuilds mantissa from the text, integer part first, stopping once it
                    // reaches 10^18, so it holds at most 19 digits and cannot overflow.
                    while (digitsStart != intEnd && java.lang.Long.compareUnsigned(mantissa, 1000000000000000000L) < 0) {
                        mantissa = mantissa * 10L + (intChar - '0')
                        digitsStart++
                        intChar = if (digitsStart < textLength) s[digitsStart] else '\u0000'
                    }
                    if (java.lang.Long.compareUnsigned(mantissa, 1000000000000000000L) >= 0) {
                        // Integer digits left unread become a positive exponent. For example, 25
                        // integer digits leave 6 unread, giving exponent 6 plus any explicit one.
                        exponent = intEnd - digitsStart + explicitExponent
                    } else {
                        var fracChar = s[fracStart]
                        var fracPos = fracStart
                        while (fracPos != fracEnd && java.lang.Long.compareUnsigned(mantissa, 1000000000000000000L) < 0) {
                            mantissa = mantissa * 10L + (fracChar - '0')
                            fracPos++
                            fracChar = if (fracPos < textLength) s[fracPos] else '\u0000'
                        }
                        // Otherwise all integer digits were read, and the exponent counts only the
                        // fraction digits read.
                        exponent = fracStart - fracPos + explicitExponent
                    }
                    // Marks the mantissa as shortened, which rules out the fast path below.
                    truncated = true
                }
            }
            // A mantissa up to 2^24 converts to Float exactly, and PowersOfTen is indexed by the
            // exponent's size from 0 to 10, so one multiply or divide gives the result. Example:
            // "12.5" gives 125 / 10 = 12.5.
            if (-10 <= exponent && exponent < 11 && !truncated &&
                java.lang.Long.compareUnsigned(mantissa, 16777216L) <= 0
            ) {
                // Exact fast path for small mantissas and exponents.
                val value = mantissa.toFloat()
                val powers = PowersOfTen
                var result = if (exponent < 0) value / powers[-exponent] else value * powers[exponent]
                if (negative) {
                    result = -result
                }
                return (numberEnd.toLong() shl 32) or (result.toRawBits().toLong() and 0xffffffffL)
            }
            // A zero mantissa gives a signed zero whatever the exponent, so "-0e5" yields -0.0f.
            if (mantissa == 0L) {
                return (numberEnd.toLong() shl 32) or
                    ((if (negative) -0.0f else 0.0f).toRawBits().toLong() and 0xffffffffL)
            }
            // Exponents outside this range skip to the string parser at the end.
            if (-126 <= exponent && exponent < 128) {
                // Multiplies by a 64-bit power of ten and rounds, falling back when the result is ambiguous.
                val factor = Mantissa64[exponent + 325].toLong()
                // Shifts mantissa so its top bit is set. The shift is then counted in the exponent
                // below.
                val leadingZeros = java.lang.Long.numberOfLeadingZeros(mantissa)
                val shiftedMantissa = mantissa shl leadingZeros
                val low = shiftedMantissa and 0xffffffffL
                val high = shiftedMantissa ushr 32
                val factorLow = factor and 0xffffffffL
                val factorHigh = factor ushr 32
                // upper becomes the high 64 bits of the 128-bit product, built from 32-bit partial
                // products.
                val cross = factorHigh * low
                val upper = high * factorHigh +
                    ((high * factorLow + ((low * factorLow) ushr 32) + (cross and 0xffffffffL)) ushr 32) +
                    (cross ushr 32)
                // topBit is 1 when the product's top bit is set. The shift then drops one more
                // bit, so significand keeps the same width either way, with one extra bit kept for
                // rounding.
                val topBit = (upper ushr 63).toInt()
                val significand = upper ushr (topBit + 9)
                var shift = leadingZeros + (topBit xor 1)
                val lowBits = upper and 0x1ffL
                // When the nine bits below significand are all ones, or all zeros with significand
                // ending in binary 01, the truncated product cannot settle the rounding, so the
                // string parser at the end decides.
                if (lowBits != 511L && (lowBits != 0L || (significand and 3L) != 1L)) {
                    // Adding one and halving rounds off the extra bit. A carry up to 2^53
                    // renormalizes to 2^52 and lowers shift by one.
                    var rounded = (significand + 1L) ushr 1
                    if (rounded >= 9007199254740992L) {
                        shift--
                        rounded = 4503599627370496L
                    }
                    // Clears bit 52, which the double format leaves implicit.
                    val fraction = rounded and 0x10000000000000L.inv()
                    // Biased exponents 1 to 2046 are normal doubles; anything else goes to the
                    // string parser.
                    val biasedExponent = ((exponent * 217706L) shr 16) + 1024 + 63 - shift
                    if (biasedExponent >= 1L && biasedExponent <= 2046L) {
                        val bits = (biasedExponent shl 52) or fraction
                        val sign = if (negative) Long.MIN_VALUE else 0L
                        // Assembles the Double from its sign, exponent and fraction bits, then
                        // narrows it to Float.
                        val result = Double.fromBits(bits or sign).toFloat()
                        return (numberEnd.toLong() shl 32) or (result.toRawBits().toLong() and 0xffffffffL)
                    }
                }
            }
            // Handles every case the paths above leave, using the platform parser on exactly the
            // matched text.
            val result = s.substring(start, numberEnd).toFloat()
            return (numberEnd.toLong() shl 32) or (result.toRawBits().toLong() and 0xffffffffL)
        }

        @JvmStatic
        fun schedulePrefetch(holder: MultiTypeHolder, index: Int): PrefetchHandle {
            val listState = holder.data as LazyListState
            val snapshot: StateSnapshot? = SnapshotAccess.currentThreadSnapshot()
            // Kept so the restore below can put the same observer back.
            val readObserver: ReadObserver? = if (snapshot != null) snapshot.readObserver() else null
            // Makes the snapshot current in a non-observed form. The read below is then not
            // recorded by its read observer and does not make the caller depend on layout changes.
            val previous: StateSnapshot? = SnapshotAccess.makeCurrentNonObservable(snapshot)
            // Reads the layout info without registering a state read.
            val layoutInfo = try {
                listState.layoutInfoState.value as LazyListMeasureResult
            } finally {
                // The finally restores the previous snapshot even when the read throws, so the
                // thread is not left in the non-observed state.
                SnapshotAccess.restoreNonObservable(snapshot, previous, readObserver)
            }
            val prefetchState: LazyLayoutPrefetchState = listState.prefetchState
            val constraints = layoutInfo.childConstraints
            return prefetchState.schedulePrecompositionAndPremeasure(index, constraints)
        }

        /**
         * Parses SVG path data into path nodes. [MultiTypeHolder.data] holds the float buffer for
         * command arguments and is grown when it fills up.
         */
        @JvmStatic
        fun parsePathData(holder: MultiTypeHolder, s: String): ArrayList<Any> {
            val list = ArrayList<Any>()
            var length = s.length
            var i = 0
            // Strips leading and trailing chars up to ' ', which covers spaces, tabs and newlines.
            while (i < length && s[i] <= ' ') i++
            while (length > i && s[length - 1] <= ' ') length--
            var argCount = 0
            // Each pass reads one command letter and its arguments, then resumes at next.
            while (i < length) {
                var cmd: Char
                var next: Int
                // Finds the next command letter; 'e' belongs to numbers.
                while (true) {
                    next = i + 1
                    cmd = s[i]
                    val lower = cmd.code or 0x20
                    // The product is at most zero only when the lowercased char lies from 'a' to
                    // 'z', so this matches any ASCII letter except 'e' or 'E'. Other chars before
                    // the letter are skipped.
                    if ((lower - 122) * (lower - 97) <= 0 && lower != 101) {
                        break
                    }
                    if (next >= length) {
                        // With no letter before the end, NUL makes the pass add nothing, and i
                        // moves to the end.
                        cmd = '\u0000'
                        break
                    }
                    i = next
                }
                if (cmd != '\u0000') {
                    // Z and z take no arguments, so their pass reads none.
                    if ((cmd.code or 0x20) != 122) {
                        argCount = 0
                        while (true) {
                            while (next < length && s[next] <= ' ') next++
                            val packed = parseNumber(s, next, length)
                            next = (packed ushr 32).toInt()
                            val value = Float.fromBits((packed and 0xffffffffL).toInt())
                            if (!value.isNaN()) {
                                // Precondition: holder.data must already be a FloatArray of length
                                // one or more.
                                val args = holder.data as FloatArray
                                val count = argCount + 1
                                args[argCount] = value
                                // Grows as soon as the last slot is filled, doubling the size.
                                // Example: with size 4, storing the fourth value makes count 4 and
                                // copies into a new array of 8.
                                if (count >= args.size) {
                                    val grown = FloatArray(count * 2)
                                    holder.data = grown
                                    System.arraycopy(args, 0, grown, 0, args.size)
                                }
                                argCount = count
                            }
                            // Commas after a number are skipped, and spacing is skipped before
                            // each number. "10-5" reads as two numbers, since the minus stops the
                            // first.
                            while (next < length && s[next] == ',') next++
                            if (next >= length || value.isNaN()) {
                                break
                            }
                        }
                    }
                    // Re-read because the loop above may have replaced the buffer.
                    val args = holder.data as FloatArray
                    // Each command takes arguments in groups of its size, and leftovers that do
                    // not fill a group are dropped. Example: 'L' with five values gives two LineTo
                    // nodes and ignores the fifth.
                    when (cmd) {
                        'A' -> {
                            val last = argCount - 7
                            for (k in 0..last step 7) {
                                // Arc flags are true for any value other than 0.0, including -0.0,
                                // because Float.compare orders -0.0 below 0.0.
                                list.add(ArcTo(args[k], args[k + 1], args[k + 2],
                                    java.lang.Float.compare(args[k + 3], 0.0f) != 0,
                                    java.lang.Float.compare(args[k + 4], 0.0f) != 0, args[k + 5], args[k + 6]))
                            }
                        }
                        'C' -> {
                            val last = argCount - 6
                            for (k in 0..last step 6) {
                                list.add(CurveTo(args[k], args[k + 1], args[k + 2], args[k + 3], args[k + 4], args[k + 5]))
                            }
                        }
                        'H' -> {
                            val last = argCount - 1
                            for (k in 0..last) {
                                list.add(HorizontalTo(args[k]))
                            }
                        }
                        'L' -> {
                            val last = argCount - 2
                            for (k in 0..last step 2) {
                                list.add(LineTo(args[k], args[k + 1]))
                            }
                        }
                        'M' -> {
                            // The first pair is the MoveTo and later pairs become LineTo nodes.
                            // With fewer than two values, nothing is added.
                            val last = argCount - 2
                            if (last >= 0) {
                                list.add(MoveTo(args[0], args[1]))
                                for (k in 2..last step 2) {
                                    list.add(LineTo(args[k], args[k + 1]))
                                }
                            }
                        }
                        'Q' -> {
                            val last = argCount - 4
                            for (k in 0..last step 4) {
                                list.add(QuadTo(args[k], args[k + 1], args[k + 2], args[k + 3]))
                            }
                        }
                        'S' -> {
                            val last = argCount - 4
                            for (k in 0..last step 4) {
                                list.add(ReflectiveCurveTo(args[k], args[k + 1], args[k + 2], args[k + 3]))
                            }
                        }
                        'T' -> {
                            val last = argCount - 2
                            for (k in 0..last step 2) {
                                list.add(ReflectiveQuadTo(args[k], args[k + 1]))
                            }
                        }
                        'V' -> {
                            val last = argCount - 1
                            for (k in 0..last) {
                                list.add(VerticalTo(args[k]))
                            }
                        }
                        'Z', 'z' -> list.add(ClosePath.INSTANCE)
                        'a' -> {
                            val last = argCount - 7
                            for (k in 0..last step 7) {
                                list.add(RelativeArcTo(args[k], args[k + 1], args[k + 2],
                                    java.lang.Float.compare(args[k + 3], 0.0f) != 0,
                                    java.lang.Float.compare(args[k + 4], 0.0f) != 0, args[k + 5], args[k + 6]))
                            }
                        }
                        'c' -> {
                            val last = argCount - 6
                            for (k in 0..last step 6) {
                                list.add(RelativeCurveTo(args[k], args[k + 1], args[k + 2], args[k + 3], args[k + 4], args[k + 5]))
                            }
                        }
                        'h' -> {
                            val last = argCount - 1
                            for (k in 0..last) {
                                list.add(RelativeHorizontalTo(args[k]))
                            }
                        }
                        'l' -> {
                            val last = argCount - 2
                            for (k in 0..last step 2) {
                                list.add(RelativeLineTo(args[k], args[k + 1]))
                            }
                        }
                        'm' -> {
                            // Same as 'M' in relative form: later pairs become RelativeLineTo
                            // nodes.
                            val last = argCount - 2
                            if (last >= 0) {
                                list.add(RelativeMoveTo(args[0], args[1]))
                                for (k in 2..last step 2) {
                                    list.add(RelativeLineTo(args[k], args[k + 1]))
                                }
                            }
                        }
                        'q' -> {
                            val last = argCount - 4
                            for (k in 0..last step 4) {
                                list.add(RelativeQuadTo(args[k], args[k + 1], args[k + 2], args[k + 3]))
                            }
                        }
                        's' -> {
                            val last = argCount - 4
                            for (k in 0..last step 4) {
                                list.add(RelativeReflectiveCurveTo(args[k], args[k + 1], args[k + 2], args[k + 3]))
                            }
                        }
                        't' -> {
                            val last = argCount - 2
                            for (k in 0..last step 2) {
                                list.add(RelativeReflectiveQuadTo(args[k], args[k + 1]))
                            }
                        }
                        'v' -> {
                            val last = argCount - 1
                            for (k in 0..last) {
                                list.add(RelativeVerticalTo(args[k]))
                            }
                        }
                        else -> {
                            // Any other letter, such as 'x', ends parsing with this exception.
                            throw IllegalArgumentException("Unknown command for: $cmd")
                        }
                    }
                }
                // Continues after the last argument read, or at the end for a command without any.
                i = next
            }
            // The nodes come out in the same order as their commands in the text.
            return list
        }
    }
}

// The library types the branches above stand on, under the names this file uses.
private typealias ValueFactory = () -> Any?
private typealias CacheKey = DescriptorSchemaCache.Key<*>
/**
 * The tag-27 flow as getState and updateState see it.
 */
private typealias AtomicState = MutableStateFlow<Any?>
/**
 * The flow's values are datastore states.
 */
private typealias StatusUpdate = DataStoreState<Any?>
/**
 * What emojiLoadState returns; its MutableState form follows.
 */
private typealias ObservableState = State<Boolean>
private typealias MutableObservableState = MutableState<Boolean>
/**
 * The type of a snapshot's read observer.
 */
private typealias ReadObserver = (Any) -> Unit

/**
 * Lets UnInitialized.INSTANCE name the object itself, the value updateState compares with.
 */
private val UnInitialized.INSTANCE: UnInitialized get() = this
/**
 * Lets ClosePath.INSTANCE name the close command that Z and z add.
 */
private val ClosePath.INSTANCE: ClosePath get() = this
/**
 * level is the state's version, so updateState's precedence rule compares versions.
 */
private val DataStoreState<*>.level: Int get() = version
/**
 * Reads the snapshot's read observer through a call, as schedulePrefetch does.
 */
private fun StateSnapshot.readObserver(): ReadObserver? = readObserver
/**
 * Reads the current thread's snapshot through a call on the companion.
 */
private fun SnapshotAccess.currentThreadSnapshot(): StateSnapshot? = currentThreadSnapshot
