/*
 * Holds a state value that StateFactory creates from a ValueFactory made with the given int.
 */
package providers;

import state.StateFactory;
import state.StateValue;

public final class ProvidedSource implements Source {
    public final StateValue source;

    public ProvidedSource(int i) {
        this.source = StateFactory.create(new ValueFactory(i));
    }
}
