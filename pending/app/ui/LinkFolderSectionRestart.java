/*
 * Keeps the eight values of one PassphraseHelper.linkFolderSection call in final fields: two
 * DriveService instances, a FolderLink, two strings and three Function0 callbacks. invoke repeats
 * the call with those values in constructor order, followed by the b1.u_2 it receives and the
 * result of b1.b_2.x(1), then returns n9.z_2.a.
 */
package app.ui;

import folder.FolderLink;
import folder.DriveService;
import kotlin.jvm.functions.Function0;

/**
 * Holds the arguments for one PassphraseHelper.linkFolderSection call and replays them on invoke.
 */
public final class LinkFolderSectionRestart implements ba.d_2 {
    public final DriveService context;
    public final FolderLink repository;
    public final String name;
    public final String token;
    public final DriveService profile;
    public final Function0 onStart;
    public final Function0 onStop;
    public final Function0 onError;

    public LinkFolderSectionRestart(DriveService context, FolderLink repository, String name, String token, DriveService profile, Function0 onStart, Function0 onStop, Function0 onError, int flags) {
        this.context = context;
        this.repository = repository;
        this.name = name;
        this.token = token;
        this.profile = profile;
        this.onStart = onStart;
        this.onStop = onStop;
        this.onError = onError;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // o must be a b1.u_2 and o1 a non-null Integer, otherwise the cast or getClass() throws
        // before anything is drawn.
        b1.u_2 composer = (b1.u_2) o;
        ((Integer) o1).getClass();
        int changed = b1.b_2.x(1);
        // context and profile are both DriveService, so swapping them in this call compiles
        // without error; keep the parameter order.
        PassphraseHelper.linkFolderSection(this.context, this.repository, this.name, this.token, this.profile, this.onStart, this.onStop, this.onError, composer, changed);
        return n9.z_2.a;
    }
}
