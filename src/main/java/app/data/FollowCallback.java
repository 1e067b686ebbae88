/*
 * Adapts a follow API request to a TypedMarker: success passes the response's follow flag, errors
 * pass null, cancellation passes nothing, and a null target turns every callback into a no-op.
 */
package app.data;

import app.api.request.FancyApi;
import app.feed2.TypedMarker;

/**
 * Passes the server's follow flag to target, or null on error.
 */
public final class FollowCallback implements FancyApi.ApiListener
{
    public final TypedMarker target;
    
    public FollowCallback(TypedMarker target)
    {
        this.target = target;
    }

    @Override
    public void onResult(FancyApi.ResponseMap response)
    {
        if ( target != null )
            target.onResult(response.getBoolean("follow"));
    }

    @Override
    public void onError(String error)
    {
        if ( target != null )
            target.onResult(null);
    }

    @Override
    public void onCancel()
    {
    }
}
