package unnamed;

public final class bx {

    public final a a;

    public final by b;

    /**
     * The argument order is store then factory, the reverse of the fields: a holds the factory and
     * b holds the store.
     */
    public bx(by store, a factory) {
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
