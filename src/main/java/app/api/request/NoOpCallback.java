/*
 * API listener that ignores results, errors and cancellation.
 */
package app.api.request;

public final class NoOpCallback implements FancyApi.ApiListener
{
    @Override
    public void onResult(FancyApi.ResponseMap result)
    {
        ;
    }

    @Override
    public void onError(String message)
    {
        ;
    }

    @Override
    public void onCancel()
    {
        ;
    }
}
