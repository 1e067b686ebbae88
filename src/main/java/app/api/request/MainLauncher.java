/*
 * Starts the Main activity as the root of a new task, clearing any activities already in that
 * task.
 */
package app.api.request;

import android.content.Context;
import android.content.Intent;

import com.zallavia.app.common.Main;

public final class MainLauncher implements Runnable
{
    public final Context context;

    public MainLauncher(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent;

        intent = new Intent(this.context, Main.class);
        // NEW_TASK allows starting from a non-activity context and is needed for CLEAR_TASK to
        // act.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }
}
