package app.ui.base;

import com.zallavia.app.widgets.FullScreenProgressDialog;

/**
 * Handles the result for owner: dismisses its progress dialog, stores result.b as its account only
 * when result.a() is true, then runs callback.
 */
public class ResultCallback implements a.g.a.b.d.h.i_2
{
    public final GoogleWalletHelper owner;
    public final Runnable callback;

    public ResultCallback(GoogleWalletHelper owner, Runnable callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void a(a.g.a.b.d.h.h resultData)
    {
        a.g.a.b.c.a.g.b result = (a.g.a.b.c.a.g.b) resultData;
        result.a();

        FullScreenProgressDialog progressDialog = owner.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the dialog is not dismissed again later.
            owner.progressDialog = null;
        }

        if (result.a()) {
            owner.signInAccount = result.b;
        }
        // Runs whether or not result.a() was true.
        callback.run();
    }
}
