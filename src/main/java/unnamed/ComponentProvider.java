package unnamed;

import android.arch.lifecycle.ViewModelStore;

public final class ComponentProvider {

    public final Factory factory;

    public final ViewModelStore store;

    /**
     * The argument order is store then factory, the reverse of the fields: factory comes first and
     * store second.
     */
    public ComponentProvider(ViewModelStore store, Factory factory) {
        this.factory = factory;
        this.store = store;
    }

    public interface Factory {
        /**
         * @param <T> Component type
         * @return a new instance
         */
        <T extends BaseComponent> T create();
    }
}
