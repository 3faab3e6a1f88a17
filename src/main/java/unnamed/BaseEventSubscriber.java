package unnamed;

/**
 * An event-bus subscriber for one event type.
 */
public abstract class BaseEventSubscriber<T> {
    public abstract void onEventMainThread(T event);
}
