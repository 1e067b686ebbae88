/*
 * Base class for watch screens. It builds a GoogleApiClient for the Wearable API in onCreate,
 * connects it in onStart, disconnects it in onStop unless an error resolution is pending, and
 * registers with WearableClient for peer events. Subclasses call super in onConnected or
 * onPeerConnected to start their requests and pass getGoogleApiClient to them. It is also its own
 * default swipe delegate, and it sends the user to the home screen after a touch held without
 * moving.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.activity.WatchActivity;
import android.support.wearable.view.SwipeTouchDelegate;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.zallavia.app.wearable.WearableClient;

public abstract class FancyWearableActivity extends WatchActivity 
    implements SwipeTouchDelegate, GoogleApiClient.ConnectionCallbacks, 
    GoogleApiClient.OnConnectionFailedListener, WearableClient.OnPeerConnectionListener {

    private static final String TAG = "FancyWearableActivity";
    
    private GoogleApiClient mGoogleApiClient;
    private static final int REQUEST_RESOLVE_ERROR = 1000;
    private boolean mResolvingError = false;
    
    private float mTouchDownX;
    private float mTouchDownY;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This is the default delegate; subclasses may replace it, as BuyActivity does with its
        // pager.
        setSwipeTouchDelegate(this);
        
        mGoogleApiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Wearable.API)
            .build();
        
        WearableClient.getInstance().addOnPeerConnectionListener(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        mGoogleApiClient.connect();
    }
    
    @Override
    protected void onStop() {
        // The disconnect is skipped while a resolution started in onConnectionFailed is pending.
        // onConnected clears the flag again.
        if (!mResolvingError) {
            mGoogleApiClient.disconnect();
        }
        
        // Cancels a pending long-press so that it cannot launch the home screen after the activity
        // has stopped.
        mLongPressHandler.removeCallbacks(mLongPressAction);
        
        super.onStop();
    }
    
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected:" + connectionHint);
        mResolvingError = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended:" + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed:" + result);
        // The flag allows only one resolution at a time and is set before the resolution starts.
        // If the resolution intent cannot be sent, the client tries to connect again. A failure
        // without a resolution only leaves the flag false.
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    mResolvingError = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    mGoogleApiClient.connect();
                }
            } else {
                mResolvingError = false;
            }
        }
    }
    
    @Override
    public void onPeerConnected(Node peer) {
    }
    
    @Override
    public void onPeerDisconnected(Node peer) {
    }
    
    @Override
    public void onDismissGesture() {
        Log.d(TAG, "onDismissGesture");
    }

    @Override
    public boolean isDismissHandler() {
        Log.d(TAG, "isDismissHandler");
        return true;
    }
    
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
    
    public boolean isGoogleApiClientConnected() {
        return mGoogleApiClient.isConnected();
    }
    
    private Handler mLongPressHandler = new Handler();
    // a long press anywhere returns to the home screen
    private Runnable mLongPressAction = new Runnable() {
        
        @Override
        public void run() {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    };
    
    /**
     * A touch-down schedules the home action after the system long-press timeout, and any up or
     * move event cancels it, so even a slight move stops the long-press. The event is always
     * passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        
        case MotionEvent.ACTION_DOWN:
            mLongPressHandler.postDelayed(mLongPressAction, ViewConfiguration.getLongPressTimeout());
            break;
            
        case MotionEvent.ACTION_UP:
            mLongPressHandler.removeCallbacks(mLongPressAction);
            break;
            
        case MotionEvent.ACTION_MOVE:
            mLongPressHandler.removeCallbacks(mLongPressAction);
            break;
        }
        
        return super.dispatchTouchEvent(event);
    }
}
