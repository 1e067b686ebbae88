// Stand-in for the Facebook SDK's app events logger (under the name the code uses).
package a.e.a0;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

public class m_2 extends AppEventsLogger {
    /** newLogger. */
    public static m_2 b(Context context) {
        return new m_2();
    }

    /** Marks the app active; nothing is sent here. */
    public static void a() {
    }

    public void a(String name, double value, android.os.Bundle params) {
        logEvent(name, value, params);
    }
}
