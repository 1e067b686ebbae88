/*
 * Wraps an Android MediaPlayer that plays video into a TextureView, scaling the picture to fit or
 * crop the view. prepare must run first, since it creates the MediaPlayer and most other methods
 * use player without a null check. setDataSource routes a path through a caching proxy, load
 * prepares asynchronously, and bindTextureView attaches a view. The paused, prepared and
 * surfaceReady flags are shared with the MediaPlayer and TextureView callbacks and with
 * PreparedSeekListener.
 */
package app.article;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zallavia.app.common.FancyApplication;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@SuppressWarnings("deprecation")
public class VideoPlayer {

  public MediaPlayer player;
  public Context context = null;
  public CompletionListener completionListener = null;
  /**
   * Requested pause state; the prepared callbacks read it to decide whether to start playing or
   * stay paused.
   */
  public boolean paused = false;
  public boolean prepared = false;
  public boolean muted = false;
  public boolean released = false;
  public SizeListener sizeListener = null;
  /**
   * Whether a Surface from the bound TextureView is attached to the player; while false, each
   * texture update tries to attach one.
   */
  public boolean surfaceReady = false;
  public boolean looping = false;

  /**
   * Latest size from the size-changed callback; 0 means unknown and makes adjustAspectRatio clear
   * the transform.
   */
  public int videoWidth = 0;
  public int videoHeight = 0;
  public WeakReference<TextureView> textureView = null;
  /**
   * false fits the whole picture in the view, leaving bars; true fills the view and crops the
   * overflow.
   */
  public boolean cropToFill = false;
  private Surface currentSurface = null;

  public interface CompletionListener {
    void onPlaybackComplete();
  }

  public interface SizeListener {
    void onVideoSize(int width, int height);
  }

  public VideoPlayer(Context context) {
    this.context = context;
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public final void adjustAspectRatio() {
    if (textureView == null) {
      return;
    }

    TextureView tview = textureView.get();
    String message = "adjustAspectRatio " + player + " " + videoWidth + " " + videoHeight + " " + tview;
    if (tview == null) {
      return;
    }

    if (videoWidth == 0 || videoHeight == 0) {
      tview.setTransform(null);
      return;
    }

    int viewWidth = tview.getWidth();
    int viewHeight = tview.getHeight();
    double aspectRatio = (double)videoHeight / videoWidth;

    int newWidth, newHeight;
    // XOR with cropToFill flips the choice. Fit example, a 1920x1080 video in a 1080x1920 view:
    // 1920 > 607, so the picture is 1080x607 with yoff 656. With cropToFill it becomes 3413x1920
    // with xoff -1166, filling the height and cropping the sides.
    if (viewHeight > (int) (viewWidth * aspectRatio) ^ cropToFill) {
      newWidth = viewWidth;
      newHeight = (int) (viewWidth * aspectRatio);
    } else {
      newWidth = (int) (viewHeight / aspectRatio);
      newHeight = viewHeight;
    }

    int xoff = (viewWidth - newWidth) / 2;
    int yoff = (viewHeight - newHeight) / 2;

    Matrix txform = new Matrix();
    tview.getTransform(txform);
    // setScale replaces the copied transform and scales from the top-left corner; the translation
    // then centers the scaled picture.
    txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
    txform.postTranslate(xoff, yoff);
    tview.setTransform(txform);
  }

  public int getCurrentPosition() {
    try {
      // -1 when there is no player or it throws IllegalStateException.
      return player != null ? player.getCurrentPosition() : -1;
    } catch (IllegalStateException exception) {
    }
    return -1;
  }

  public void prepare() {
    if (player != null) {
      try {
        if (player.isPlaying()) player.stop();
      } catch (IllegalStateException e) {
      }
      // The old player is stopped and released before being replaced, unless release already ran
      // on it.
      if (!released) release();
    }

    player = new MediaPlayer();

    released = false;
    String message = "init " + this + " " + player;

    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
      @Override
      public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        String message = "onVideoSizeCHanged " + mp + " " + width + " " + height;
        VideoPlayer.this.videoWidth = width;
        VideoPlayer.this.videoHeight = height;
        VideoPlayer.this.adjustAspectRatio();
      }
    });

    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener, and completionListener is not told.
        return true;
      }
    });

    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        // In looping mode the same player restarts from the beginning; otherwise it is released
        // and the listener is told.
        if (looping) {
          player.start();
        } else {
          release();
          if (completionListener != null) completionListener.onPlaybackComplete();
        }
      }
    });
  }

  public void pause() {
    // paused is set before the call, so it stays true even when the player rejects pause.
    if (paused) return;
    paused = true;
    try {
      player.pause();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  public void release() {
    // Resets the flags but keeps the player reference; prepare must run again before the player
    // can be used.
    String message = "release " + this + " " + player;
    paused = false;
    prepared = false;
    released = true;
    if (player != null) player.release();
  }

  public void start() {
    try {
      player.start();
      prepared = true;
      paused = false;
    } catch (IllegalStateException e) {
      e.printStackTrace();
      // If the player cannot start in its current state, it is prepared again; load clears paused,
      // so playback begins once ready.
      load();
    }
  }

  public void mute() {
    muted = false;
    try {
      player.setVolume(0, 0);
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  /**
   * The callback starts playback unless pause was called in the meantime, then reports the video
   * size. A data source must be set after prepare, or prepareAsync throws and the flags reset.
   */
  public void load() {
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        prepared = true;

        int videoWidth = mp.getVideoWidth(), videoHeight = mp.getVideoHeight();
        if (!paused) mp.start();

        if (sizeListener != null) sizeListener.onVideoSize(videoWidth, videoHeight);
      }
    });

    try {
      paused = false;
      player.prepareAsync();
    } catch (IllegalStateException e) {
      prepared = false;
      paused = false;
    }
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void bindTextureView(TextureView tview) {
    String message = "bindSurfaceView " + this + " " + player + " " + tview.getSurfaceTexture();

    surfaceReady = false;
    // The view is held weakly, so this player does not keep it alive; adjustAspectRatio does
    // nothing once it is collected.
    textureView = new WeakReference<>(tview);
    tview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        String message = "onSurfaceTextureAvailable " + VideoPlayer.this + " " + player + " " + surfaceTexture;

        Surface surface = new Surface(surfaceTexture);
        try {
          setPlayerSurface(surface);
          surfaceReady = true;
          adjustAspectRatio();
        } catch (IllegalStateException e) {
        }
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        String message = "onSurfaceTextureDestroyed " + VideoPlayer.this + " " + player;

        surfaceReady = false;
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // The attach path runs only while no Surface is attached, so normal frame updates return
        // at once.
        if (surfaceReady) return;

        String message = "onSurfaceTextureUpdated " + VideoPlayer.this + " " + player + " " + surfaceTexture;

        clearFrame(surfaceTexture);

        try {
          Surface surface = new Surface(surfaceTexture);
          setPlayerSurface(surface);
          surfaceReady = true;
          adjustAspectRatio();
        } catch (IllegalStateException e) {
        }
      }
    });
    // A texture that already exists is cleared and attached at once, without waiting for a
    // callback.
    SurfaceTexture surface = tview.getSurfaceTexture();
    if (surface != null) {
      clearFrame(surface);
      setPlayerSurface(new Surface(surface));
      surfaceReady = true;
      adjustAspectRatio();
    }
  }

  private void setPlayerSurface(Surface surface) {
    // The new Surface is set before the old one is released, so the player never holds a released
    // Surface; passing the current one again keeps it.
    player.setSurface(surface);
    if (currentSurface != null && currentSurface != surface) currentSurface.release();
    currentSurface = surface;
  }

  public final void clearFrame(SurfaceTexture texture) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;

    // draw a single black frame to clear the texture
    EGL10 egl = (EGL10) EGLContext.getEGL();
    EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    egl.eglInitialize(display, null);
    int[] configAttribs = {
        EGL10.EGL_RED_SIZE, 8,
        EGL10.EGL_GREEN_SIZE, 8,
        EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_ALPHA_SIZE, 8,
        EGL10.EGL_RENDERABLE_TYPE, 4,
        EGL10.EGL_NONE, 0,
        EGL10.EGL_NONE
    };
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    egl.eglChooseConfig(display, configAttribs, configs, configs.length, numConfigs);
    EGLConfig config = configs[0];
    int[] contextAttribs = {
        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
        EGL10.EGL_NONE
    };
    // This context and window surface are temporary: after the frame is posted both are destroyed
    // and the display terminated, leaving the texture free for the player's Surface.
    EGLContext tempEGLContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
    EGLSurface tempEGLSurface = egl.eglCreateWindowSurface(display, config, texture, new int[]{EGL10.EGL_NONE});
    egl.eglMakeCurrent(display, tempEGLSurface, tempEGLSurface, tempEGLContext);

    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

    egl.eglSwapBuffers(display, tempEGLSurface);
    egl.eglDestroySurface(display, tempEGLSurface);
    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    egl.eglDestroyContext(display, tempEGLContext);
    egl.eglTerminate(display);
  }

  public void setDataSource(String path) {
    try {
      // The path is replaced by the caching proxy's URL, so the player reads through the proxy's
      // cache.
      HttpProxyCacheServer proxy = FancyApplication.getVideoProxy(context);
      String proxyUrl = proxy.getProxyUrl(path);
      player.setDataSource(proxyUrl);
      String message = "proxy loading " + proxy + " " + proxyUrl;
    } catch (Exception e) {
      final HashMap<String,String> log = new HashMap<>();
      log.put("url", path);
      log.put("message", e.getMessage());
    }
  }
}
