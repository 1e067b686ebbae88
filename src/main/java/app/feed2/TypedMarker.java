package app.feed2;

/**
 * Receives the result of a request, typed T by the caller.
 */
public interface TypedMarker<T> {
	public void onResult(Object result);
}
