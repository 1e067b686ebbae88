/*
 * Plays one product video full screen with its title and price, as a shared dialog held in
 * instance. Callers get it from obtain() and call showVideo(), which picks the URL, builds the
 * views through initViews() and shows the dialog. The show listener then starts playback, and
 * PlayerSizeListener resizes the TextureView to the screen size that startPlayback() captured.
 * Taps toggle the controls, which auto-hide after 2000 ms unless playback is paused. Dismissing
 * reports the position to the PositionCallback, stops and releases the player and clears instance.
 */
package app.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;

import java.io.IOException;

import app.api.request.FancyApi;
import app.article.PreparedSeekListener;
import app.article.VideoPlayer;
import app.data.OrderHelper;
import app.data.SaleHelper;
import app.data.StoreItemHelper;

public class VideoDialog extends Dialog {
    /**
     * Hides the controls only if they are still visible; showControls posts it and cancels any
     * pending one.
     */
    public Runnable hideControlsTask;
    /**
     * Created on the constructing thread, which must therefore have a Looper; it runs the
     * auto-hide timer.
     */
    public Handler handler;
    public ImageView closeButton;
    public TextureView videoView;
    public FancyImageView playButton;
    public View loadingSpinner = null;
    public String videoUrl;
    /**
     * Position handed to PreparedSeekListener on each prepare; onStop updates it.
     */
    public int seekPosition;
    /**
     * Display size captured by startPlayback and used as the bounds for resizeVideo.
     */
    public int screenWidth;
    public int screenHeight;
    public int videoWidth = 0;
    public int videoHeight = 0;
    public VideoPlayer player;
    public TextView titleView;
    public TextView priceView;
    public boolean controlsVisible;
    /**
     * Shared dialog returned by obtain(). It is set to null on dismiss, or when showVideo finds no
     * URL.
     */
    public static VideoDialog instance;
    public PositionCallback positionCallback;
    /**
     * Views shown by the last showControls call; hideControls fades exactly these.
     */
    public View[] controlViews;

    public interface PositionCallback {
        void onPosition(int i);
    }

    public VideoDialog(Context context) {
        super(context, 2131820990);
        this.hideControlsTask = new Runnable() {
            @Override
            public void run() {
                if (VideoDialog.this.controlsVisible) {
                    VideoDialog.this.hideControls();
                }
            }
        };
        this.handler = new Handler();
    }

    /**
     * Returns the shared dialog, creating it when there is none; context must be an Activity
     * because of the cast. Only a newly created dialog takes seekPosition and listener, and an
     * existing one keeps its earlier values.
     */
    public static VideoDialog obtain(Context context, int seekPosition, PositionCallback listener) {
        VideoDialog res;
        if (instance != null) {
            res = instance;
        } else {
            instance = new VideoDialog(context);
            instance.setOwnerActivity((Activity) context);
            res = instance;
            res.seekPosition = seekPosition;
            res.positionCallback = listener;
        }
        return res;
    }

    /**
     * Inflates the layout, creates a new VideoPlayer and wires every control. It must run before
     * titleView or priceView are used.
     */
    public void initViews() {
        Context context = getContext();
        View dlg = getLayoutInflater().inflate(2131493221, null);
        setContentView(dlg);
        this.player = new VideoPlayer(context);
        this.loadingSpinner = dlg.findViewById(R.id.styled_dialog_spinner);
        this.playButton = (FancyImageView) dlg.findViewById(R.id.button_pause);
        this.videoView = (TextureView) dlg.findViewById(R.id.video_view);
        this.videoView.setVisibility(View.VISIBLE);
        this.titleView = (TextView) dlg.findViewById(R.id.thing_text_title);
        this.priceView = (TextView) dlg.findViewById(R.id.thing_text_price);
        dlg.findViewById(R.id.dialog_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls(VideoDialog.this);
            }
        });
        this.closeButton = (ImageView) dlg.findViewById(R.id.button_close);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoDialog.this.dismiss();
            }
        });
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPlayer player = VideoDialog.this.player;
                // Prepared and paused resumes play and hides the controls. Prepared and playing
                // pauses. Not prepared starts playback again from videoUrl.
                if (!player.prepared || !player.paused) {
                    if (VideoDialog.this.player.prepared) {
                        VideoDialog.this.showPausedState();
                        return;
                    } else {
                        VideoDialog.startPlayback(VideoDialog.this, VideoDialog.this.videoUrl);
                        return;
                    }
                }
                player.start();
                VideoDialog.this.playButton.setImageResource(2131230866);
                VideoDialog.this.hideControls();
            }
        });
        this.videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN toggles and consumes the touch, so one tap toggles once.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    VideoDialog.toggleControls(VideoDialog.this);
                    return true;
                }
                return false;
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                VideoDialog.startPlayback(VideoDialog.this, VideoDialog.this.videoUrl);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The position is read before the player is stopped and released.
                VideoDialog.this.positionCallback.onPosition(VideoDialog.this.player.getCurrentPosition());
                VideoPlayer player = VideoDialog.this.player;
                player.paused = false;
                player.prepared = false;
                try {
                    if (player.player != null) {
                        player.player.stop();
                    }
                } catch (IllegalStateException e) {
                    // the media player was not in a stoppable state
                }
                VideoDialog.this.player.release();
                // With instance cleared, the next obtain() builds a fresh dialog.
                VideoDialog.instance = null;
            }
        });
        // The first controls shown leave out the play button and fade after the timeout.
        showControls(new View[]{this.titleView, this.closeButton, this.priceView}, true);
    }

    /**
     * Makes the window fill the screen, with its own animation and background.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.clearFlags(2);
        window.setWindowAnimations(2131820771);
        window.setBackgroundDrawable(new ColorDrawable(-16777216));
    }

    @Override
    public void onStop() {
        // Nothing happens if the player was already released, for example after dismiss.
        if (this.player != null && !this.player.released) {
            if (this.player.prepared) {
                // Saving the position lets the next startPlayback seek back to it through
                // PreparedSeekListener.
                this.seekPosition = this.player.getCurrentPosition();
                showPausedState();
            }
            this.player.release();
        }
        super.onStop();
    }

    /**
     * Pauses playback, swaps the button icon and shows all four controls with no auto-hide, so
     * they stay up while paused.
     */
    public final void showPausedState() {
        this.player.pause();
        this.playButton.setImageResource(2131230867);
        showControls(new View[]{this.playButton, this.titleView, this.closeButton, this.priceView}, false);
    }

    public void showVideo(FancyApi.ResponseMap data) {
        String videoUrl;
        // Prefers the video cover's output URL and falls back to the "video_url" field.
        FancyApi.ResponseMap cover = StoreItemHelper.getVideoCover(data);
        if (cover != null) {
            videoUrl = OrderHelper.getOutputUrl(cover);
        } else {
            videoUrl = (String) data.get("video_url");
        }
        if (videoUrl == null) {
            // With no URL nothing is shown. instance is cleared only if it is this dialog, so
            // obtain() does not return this unshown one again.
            if (instance == this) {
                instance = null;
            }
            return;
        }
        this.videoUrl = videoUrl;
        initViews();
        String title = StoreItemHelper.getName(data);
        this.titleView.setText(title);
        String price = SaleHelper.getDealPrice(StoreItemHelper.getFirstSale(data));
        // A missing deal price hides the price view.
        if (price != null) {
            this.priceView.setText(price);
        } else {
            this.priceView.setVisibility(View.GONE);
        }
        show();
    }

    /**
     * Captures the display size and shows the spinner until the size callback. It then prepares
     * the player asynchronously, applying the saved seekPosition once ready.
     */
    public static void startPlayback(final VideoDialog dialog, String videoUrl) {
        Display display = dialog.getOwnerActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        dialog.screenWidth = screenSize.x;
        dialog.screenHeight = screenSize.y;
        dialog.loadingSpinner.setVisibility(View.VISIBLE);
        dialog.player.prepare();
        dialog.player.completionListener = new PlayerCompletionListener(dialog);
        dialog.player.sizeListener = new PlayerSizeListener(dialog);
        dialog.player.bindTextureView(dialog.videoView);
        // VideoPlayer.setDataSource catches its own failures.
        dialog.player.setDataSource(videoUrl);
        VideoPlayer player = dialog.player;
        player.looping = true;
        final int initialSeek = dialog.seekPosition;
        // initialSeek is read now, so later changes to seekPosition do not affect this prepare.
        player.player.setOnPreparedListener(new PreparedSeekListener(player, initialSeek));
        try {
            player.paused = false;
            player.player.prepareAsync();
        } catch (IllegalStateException e) {
            player.prepared = false;
            player.paused = false;
        }
        // The play button gets its playing icon but is hidden while loading.
        dialog.playButton.setImageResource(2131230866);
        dialog.playButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Compares aspect ratios by cross-multiplying: a screen relatively wider than the video fits
     * the height, otherwise the width. For a 1080x1920 screen and a 1920x1080 video, 1080*1080 is
     * not above 1920*1920. So the width becomes 1080 and the height 1080*1080/1920 = 607 after
     * integer division.
     */
    public final void resizeVideo(int videoWidth, int videoHeight, int maxWidth, int maxHeight) {
        ViewGroup.LayoutParams lp = this.videoView.getLayoutParams();
        if (maxWidth * videoHeight > maxHeight * videoWidth) {
            lp.height = maxHeight;
            lp.width = (videoWidth * maxHeight) / videoHeight;
        } else {
            lp.width = maxWidth;
            lp.height = (maxWidth * videoHeight) / videoWidth;
        }
        this.videoView.setLayoutParams(lp);
    }

    /**
     * Shown controls are hidden. Otherwise all four are shown, with the auto-hide timer only when
     * the player is not both prepared and paused.
     */
    public static void toggleControls(VideoDialog dlg) {
        if (dlg.controlsVisible) {
            dlg.hideControls();
        } else {
            VideoPlayer player = dlg.player;
            boolean timeout = true;
            if (player.prepared && player.paused) {
                timeout = false;
            }
            dlg.showControls(new View[]{dlg.playButton, dlg.titleView, dlg.closeButton, dlg.priceView}, timeout);
        }
    }

    /**
     * Keeps the views for hideControls and fades each in over 250 ms. It always removes the
     * pending hide first, so at most one is queued, and with timeout false none is.
     */
    public final void showControls(View[] views, boolean timeout) {
        this.controlViews = views;
        for (View view : views) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(250L);
            anim.setAnimationListener(new ShowViewAnimationListener(this, view));
            view.startAnimation(anim);
        }
        this.controlsVisible = true;
        this.handler.removeCallbacks(this.hideControlsTask);
        if (timeout) {
            this.handler.postDelayed(this.hideControlsTask, 2000L);
        }
    }

    /**
     * Does nothing before the first showControls; otherwise fades out the last shown set and marks
     * the controls hidden.
     */
    public final void hideControls() {
        if (this.controlViews == null) {
            return;
        }
        for (View view : this.controlViews) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(250L);
            anim.setAnimationListener(new HideViewAnimationListener(this, view));
            view.startAnimation(anim);
        }
        this.controlsVisible = false;
    }

}
