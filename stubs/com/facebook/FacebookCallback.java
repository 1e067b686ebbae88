// Stand-in for the Facebook SDK's callback: onSuccess(result), onCancel(), onError(error).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
