// Stand-in for the Facebook SDK's login callback: any login result here is a cancel.
package a.e.d0;

import android.content.Intent;

public final class m_2 implements a.e.c0.d.a_2 {
    public final a.e.i_2<p_2> callback;

    public m_2(o_2 loginManager, a.e.i_2<p_2> callback) {
        this.callback = callback;
        loginManager.pending = this;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        callback.a();
        return true;
    }
}
