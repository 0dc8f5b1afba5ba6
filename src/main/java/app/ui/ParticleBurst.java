/*
 * Shared between SaveFlash's animation coroutine and drawBurst. active records that the particles
 * were spawned, offset drives the fade, and items holds the Particle objects.
 */
package app.ui;

import java.util.ArrayList;

/**
 * A mutable holder. The items list starts empty, and the reference itself never changes.
 */
public final class ParticleBurst {
   public boolean active;
   public float offset;
   public final ArrayList items = new ArrayList<>();
}
