// Stand-in for the Facebook SDK's callback manager type.
package com.facebook;

public interface CallbackManager {
}
