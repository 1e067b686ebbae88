package a.a.a.d;

import android.service.dreams.DreamService;

/** The dream service that FancyDreamReceiver starts by this name: a plain full-screen dream. */
public class a extends DreamService {
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setFullscreen(true);
    }
}
