/*
 * Composes one row of a lazy conflict list. It looks up the FolderConflict at the given index and
 * takes its chosen resolution from a shared SnapshotStateMap keyed by conflict key. It then gives
 * conflictItem a callback that writes a new choice back into that map.
 */
package app.ui;

import folder.ConflictResolution;
import folder.FolderConflict;
import java.util.List;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class ListItemContent implements Function4 {
    public final List items;
    public final String query;
    public final SnapshotStateMap cache;

    public ListItemContent(List items, String query, SnapshotStateMap cache) {
        this.items = items;
        this.query = query;
        this.cache = cache;
    }

    @Override
    public final Object invoke(Object o, Object o1, Object o2, Object o3) {
        LazyItemScope scope = (LazyItemScope) o;
        int index = ((Number) o1).intValue();
        Composer composer = (Composer) o2;
        int changed = ((Number) o3).intValue();
        // change bits for the scope and index arguments
        int bits;
        if ((changed & 6) == 0) {
            bits = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            bits = changed;
        }
        // Bits 0x30 carry the index's state; when neither bit is set, the index is compared,
        // giving 32 if it changed and 16 if not.
        if ((changed & 0x30) == 0) {
            bits |= composer.changed(index) ? 32 : 16;
        }
        // 0x93 keeps the values 2, 16, 128 and 1 from bits; the row may skip only when the result
        // is exactly 146, meaning scope and index are unchanged, 128 is set and 1 is clear.
        if (composer.shouldExecute((bits & 0x93) != 146, bits & 1)) {
            FolderConflict item = (FolderConflict) this.items.get(index);
            composer.startReplaceGroup(1438826822);
            String key = item.getKey();
            SnapshotStateMap cache = this.cache;
            ConflictResolution source = (ConflictResolution) cache.get(key);
            // A conflict with no entry in the map shows as Local, but nothing is stored until a
            // choice is made.
            ConflictResolution resolved = source == null ? ConflictResolution.Local : source;
            boolean dirty = composer.changed(cache) | composer.changedInstance(item);
            Object value = composer.rememberedValue();
            // The callback is rebuilt when the map or the item instance changes, so it writes
            // under the key of the item currently at this index.
            if (dirty || value == Composer.Companion.getEmpty()) {
                value = (Function1<ConflictResolution, Unit>) choice -> {
                    cache.put(key, choice);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(value);
            }
            Function1 action = (Function1) value;
            ConflictListKt.conflictItem(item, this.query, resolved, action, composer, 0);
            composer.endReplaceGroup();
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
