/*
 * Lets one callback be invoked under six interchangeable names. Each call goes through a
 * per-thread marker that tells overridden names apart from the defaults.
 */
package frame.base.core.callback;

/**
 * One callback of shape {@code T m(T arg, Object extra)} known under six names. An implementer
 * overrides any one of them; calling any name reaches it. With none overridden, arg is returned.
 */
public abstract class Callback<T> {
    private static final Object NONE = new Object();
    /**
     * Holds the callback routing on this thread, so a default name reached from route answers NONE
     * instead of recursing forever.
     */
    private static final ThreadLocal<Callback<?>> ROUTING = new ThreadLocal<Callback<?>>();

    public T call(T arg, Object extra) {
        return route(arg, extra);
    }

    public T apply(T arg, Object extra) {
        return route(arg, extra);
    }

    public T onItemParsed(T arg, Object extra) {
        return route(arg, extra);
    }

    public T process(T arg, Object extra) {
        return route(arg, extra);
    }

    public T invoke(T arg, Object extra) {
        return route(arg, extra);
    }

    public T onResult(T arg, Object extra) {
        return route(arg, extra);
    }

    /** Tries each name in turn; a name not overridden answers NONE while this one is routing. */
    @SuppressWarnings("unchecked")
    private T route(T arg, Object extra) {
        Callback<?> outer = ROUTING.get();
        if (outer == this) {
            return (T) NONE;
        }
        ROUTING.set(this);
        try {
            Object r;
            // Names are tried in a fixed order. With only process overridden, call, apply and
            // onItemParsed each answer NONE, and process's result is returned.
            if ((r = call(arg, extra)) != NONE) return (T) r;
            if ((r = apply(arg, extra)) != NONE) return (T) r;
            if ((r = onItemParsed(arg, extra)) != NONE) return (T) r;
            if ((r = process(arg, extra)) != NONE) return (T) r;
            if ((r = invoke(arg, extra)) != NONE) return (T) r;
            if ((r = onResult(arg, extra)) != NONE) return (T) r;
            return arg;
        } finally {
            // The previous router is put back even on an exception. Routing a different callback
            // from inside an override therefore leaves this one's marker in place once that call
            // returns.
            ROUTING.set(outer);
        }
    }
}
