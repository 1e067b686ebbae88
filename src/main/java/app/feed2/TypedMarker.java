package app.feed2;

/**
 * Type-parameterised marker that declares no methods.
 */
public interface TypedMarker<T> {
}
