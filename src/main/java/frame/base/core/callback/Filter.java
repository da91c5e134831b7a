/*
 * A predicate over items, offered under two names, accept and match.
 */
package frame.base.core.callback;

public interface Filter<T> {
    boolean accept(T item);

    /** Same test as accept. */
    default boolean match(T item) {
        return accept(item);
    }
}
