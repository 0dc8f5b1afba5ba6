package app.ui;

import kotlin.jvm.functions.Function0;

public final class ValueAction implements Function0 {
    public final int kind;
    public final r0.g_2 source;

    public ValueAction(r0.g_2 source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 2 match, as do 1 and 3; source.c() is read on every call, so results follow
        // its current state.
        switch (this.kind) {
            case 0:
                return Boolean.valueOf(this.source.c().i.length() == 0);
            case 1:
                String text = this.source.c().i.toString();
                return text;
            case 2:
                return Boolean.valueOf(this.source.c().i.length() == 0);
            case 3:
                String text2 = this.source.c().i.toString();
                return text2;
            default:
                long value = this.source.c().j;
                return new x2.l0_2(value);
        }
    }
}
