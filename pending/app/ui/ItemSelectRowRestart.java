/*
 * Captures one BookSyncService so that invoke can repeat PassphraseHelper.itemSelectRow with it
 * and the b1.u_2 handed in as the first argument. The item field is final, so every invoke draws
 * the same item.
 */
package app.ui;

import folder.BookSyncService;

/**
 * Replays PassphraseHelper.itemSelectRow for item on each invoke.
 */
public final class ItemSelectRowRestart implements ba.d_2 {
    public final int kind;
    public final BookSyncService item;

    public ItemSelectRowRestart(BookSyncService item, int flags, int kind) {
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int kind = this.kind;
        // o must be a b1.u_2 and o1 a non-null Integer, or the cast or getClass() throws before
        // itemSelectRow runs.
        b1.u_2 composer = (b1.u_2) o;
        ((Integer) o1).getClass();
        // Both branches make the same call, so kind does not change what invoke does.
        switch (kind) {
            case 0:
                {
                    int changed = b1.b_2.x(1);
                    PassphraseHelper.itemSelectRow(this.item, composer, changed);
                    break;
                }
            default:
                {
                    int changed = b1.b_2.x(1);
                    PassphraseHelper.itemSelectRow(this.item, composer, changed);
                    break;
                }
        }
        return n9.z_2.a;
    }
}
