// Stand-in for the Facebook SDK's login callback: any login result here is a cancel.
package a.e.d0;

import android.content.Intent;

public final class m_2 implements com.facebook.internal.CallbackManagerImpl.Callback {
    public final com.facebook.FacebookCallback<p_2> callback;

    public m_2(o_2 loginManager, com.facebook.FacebookCallback<p_2> callback) {
        this.callback = callback;
        loginManager.pending = this;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        callback.onCancel();
        return true;
    }
}
