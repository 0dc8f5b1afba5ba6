package app.ui;

import folder.ConflictSource;
import folder.FolderConflict;
import java.util.List;

public final class ListItemContent implements ba.f {
    public final List items;
    public final String query;
    public final l1.t_2 cache;

    public ListItemContent(List items, String query, l1.t_2 cache) {
        this.items = items;
        this.query = query;
        this.cache = cache;
    }

    @Override
    public final Object invoke(Object o, Object o1, Object o2, Object o3) {
        e0.c_2 scope = (e0.c_2) o;
        int index = ((Number) o1).intValue();
        b1.u_2 composer = (b1.u_2) o2;
        int changed = ((Number) o3).intValue();
        // change bits for the scope and index arguments
        int bits;
        // Bits are added only where the caller left them unset: mask 6 gets 4 or 2, mask 0x30 gets
        // 32 or 16.
        if ((changed & 6) == 0) {
            bits = (composer.f(scope) ? 4 : 2) | changed;
        } else {
            bits = changed;
        }
        if ((changed & 0x30) == 0) {
            bits |= composer.d(index) ? 32 : 16;
        }
        // 0x93 keeps the bits worth 128, 16, 2 and 1; e.g. 0x96 masks to 0x92, which is 146,
        // giving false, while 0x93 gives true.
        if (composer.N(bits & 1, (bits & 0x93) != 146)) {
            // index must be below items.size(), or get throws IndexOutOfBoundsException.
            FolderConflict item = (FolderConflict) this.items.get(index);
            composer.V(1438826822);
            String key = item.key;
            l1.t_2 cache = this.cache;
            ConflictSource source = (ConflictSource) cache.get(key);
            ConflictSource resolved = source == null ? ConflictSource.Local : source;
            // A plain | runs both checks even when the first is true.
            boolean dirty = composer.f(cache) | composer.h(item);
            Object value = composer.K();
            if (dirty || value == b1.n_2.a) {
                value = new b1.a1_2(6, cache, item);
                composer.f0(value);
            }
            ba.b_2 action = (ba.b_2) value;
            PassphraseHelper.conflictItem(item, this.query, resolved, action, composer, 0);
            composer.p(false);
        } else {
            composer.Q();
        }
        return n9.z_2.a;
    }
}
