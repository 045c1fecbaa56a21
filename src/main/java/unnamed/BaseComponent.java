package unnamed;

/**
 * Base component class
 */
public abstract class BaseComponent {
    /**
     * No-op by default; subclasses may override.
     */
    protected void release(){
    }
}
