package unnamed;

import android.arch.lifecycle.ViewModelStore;

public final class bx {

    public final a a;

    public final ViewModelStore b;

    /**
     * The argument order is store then factory, the reverse of the fields: a holds the factory and
     * b holds the store.
     */
    public bx(ViewModelStore store, a factory) {
        this.a = factory;
        this.b = store;
    }

    public interface a {
        /**
         * @param <T> Component type
         * @return a new instance
         */
        <T extends BaseComponent> T a();
    }
}
