/*
 * Mutable holder pairing a page number with an anchor.
 */
package app.position;

import app.anchor.Anchor;

public final class PositionInfo {

    public int page;
    public Anchor anchor;
}
