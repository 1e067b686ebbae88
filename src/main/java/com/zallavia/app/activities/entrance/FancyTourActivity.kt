/*
 * Runs a two-step onboarding tour inside one shared frame, title, description and button, with
 * each step plugged in through the TourStep interface. Moving between steps goes through
 * advanceStep or onBackPressed: hideStep fades the current step out, then a runnable changes
 * stepIndex and showCurrentStep fades the new step in and starts it. The transitioning flag blocks
 * a second move while fades are running, and stepIndex of -1 means no step is shown yet. onStart
 * loads recommended users once into the first step and opens that step after a short delay, while
 * onStop stops whichever step is active.
 */
package com.zallavia.app.activities.entrance

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import app.api.request.FancyApi
import app.tour.friends.FollowingSetUpdater
import app.tour.friends.FriendsScreen
import app.tour.friends.WelcomeSellerAdapter
import app.tour.friends.WelcomeSuggestedStoresScreen
import com.zallavia.app.R
import com.zallavia.app.common.FancyActivity

class FancyTourActivity : FancyActivity() {
    /**
     * Index into steps of the visible step: -1 before the first step appears (set in onCreate),
     * otherwise 0 or 1.
     */
    private var stepIndex = 0
    private var fromSignup = false
    private val handler = Handler()
    /**
     * True from the start of a fade-out until AdvanceStepRunnable or RetreatStepRunnable has shown
     * the next step; advanceStep and onBackPressed ignore taps while it is set.
     */
    private var transitioning = false
    /**
     * Makes sure the recommended list is applied once, even across repeated onStart calls or
     * several searches that finish late.
     */
    private var sellersLoaded = false
    /**
     * Order matters: the follow buttons and the search callback only act when steps[0] is a
     * WelcomeSuggestedStoresScreen.
     */
    private var steps = arrayOf(WelcomeSuggestedStoresScreen() as TourStep, FriendsScreen() as TourStep)

    private var followingButton: View? = null
    private var followAllButton: View? = null

    /**
     * showContent fills the shared views, start and stop bracket the step's active time, and
     * clearScreen runs after its fade-out ends.
     */
    interface TourStep {
        fun showContent(activity: FancyTourActivity, screen: FrameLayout, title: TextView, description: TextView)
        fun start()
        fun stop()
        fun clearScreen(screen: FrameLayout)
    }

    /**
     * From step 1, back fades out and retreats to step 0. On step 0 or -1, back is swallowed when
     * the tour came from signup and handled normally otherwise.
     */
    override fun onBackPressed() {
        if (stepIndex > 0) {
            if ((!transitioning) && (stepIndex > 0)) {
                transitioning = true
                hideStep(RetreatStepRunnable(this))
            }
        } else if (!fromSignup) {
            super.onBackPressed()
        }
    }

    /**
     * Fades the current step out and shows the same index again. The post defers showCurrentStep
     * to after the animation-end callback returns; nothing happens while stepIndex is -1.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val visible = stepIndex >= 0 && stepIndex < steps.size
        if (visible) {
            hideStep(object : Runnable {
                override fun run() {
                    handler.post(object : Runnable {
                        override fun run() {
                            if (visible) { showCurrentStep() }
                        }
                    })
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Decides whether finishing the tour calls finish with a result or goes through normal
        // back handling.
        fromSignup = intent.getBooleanExtra("from_signup", false)
        val layout = layoutInflater.inflate(2131492896, null) as FrameLayout
        val contentFrame = layout.findViewById<View>(R.id.content_frame) as FrameLayout
        contentFrame.addView(layoutInflater.inflate(2131493067, null), -1, -1)
        setContentView(layout)
        // Kept hidden until the first fadeScreen(true) sets these views VISIBLE and animates them
        // in.
        findViewById<View>(R.id.tour_screen)!!.visibility = View.INVISIBLE
        findViewById<View>(R.id.tour_title)!!.visibility = View.INVISIBLE
        findViewById<View>(R.id.tour_description)!!.visibility = View.INVISIBLE
        findViewById<View>(R.id.tour_button)!!.visibility = View.INVISIBLE
        followingButton = findViewById(R.id.tour_following)
        followAllButton = findViewById(R.id.tour_follow_all)
        // The two buttons swap with each other: "following" shows follow-all and clears every
        // follow in step 0, and follow-all does the reverse.
        followingButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                followingButton?.visibility = View.GONE
                followAllButton?.visibility = View.VISIBLE
                val s0 = steps[0]
                if (s0 is WelcomeSuggestedStoresScreen) {
                    s0.setAllFollowing(false)
                }
            }
        })
        followAllButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                followingButton?.visibility = View.VISIBLE
                followAllButton?.visibility = View.GONE
                val s0 = steps[0]
                if (s0 is WelcomeSuggestedStoresScreen) {
                    s0.setAllFollowing(true)
                }
            }
        })
        // no step shown yet; the first one appears shortly after onStart
        stepIndex = -1
    }

    override fun onStart() {
        super.onStart()
        val search = FancyApi.UserSearch(this).apply {
            url = "https://api.bazaarly.example/v1/users/recommended"
            keyword = null
            query = "&count=20&top=10"
            useClientToken = true
        }
        // Results always go to steps[0], whichever step is showing; the list replaces the adapter,
        // marks every seller as followed and hides the spinner. Errors and cancels do nothing.
        if (!sellersLoaded) search.start(object : FancyApi.PagedListener<Long> {
            override fun onResult(list: FancyApi.ResultList, cursor: FancyApi.PageCursors<Long>) {
                val s0 = steps[0]
                if (s0 is WelcomeSuggestedStoresScreen && !sellersLoaded) {
                    sellersLoaded = true
                    s0.sellers = list
                    s0.setAllFollowing(true)
                    val recycler = s0.recyclerView
                    recycler?.adapter = WelcomeSellerAdapter(list, FollowingSetUpdater(s0))
                    s0.storesSpinner?.visibility = View.GONE
                }

            }

            override fun onError(msg: String?) { }

            override fun onCancel() { }
        })
        // First start: after 100 ms, advanceStep moves -1 to 0 with no fade-out. Later starts
        // resume the step that onStop stopped.
        if (stepIndex < 0) {
            handler.postDelayed(object : Runnable {
                override fun run() { advanceStep(this@FancyTourActivity) }
            }, 100)
        } else if (stepIndex < steps.size) {
            steps[stepIndex].start()
        }
    }

    override fun onStop() {
        super.onStop()
        if (stepIndex >= 0 && stepIndex < steps.size) {
            steps[stepIndex].stop()
        }
    }

    /**
     * Requires stepIndex within steps. The button always advances, and on the last step its label
     * is replaced. start runs only when the fade-in ends.
     */
    private fun showCurrentStep() {
        val screen = findViewById<View>(R.id.tour_screen) as FrameLayout
        screen.removeAllViews()
        val button = findViewById<View>(R.id.tour_button) as TextView
        button.setText(2131756197)
        button.setOnClickListener(View.OnClickListener { advanceStep(this@FancyTourActivity) })
        val title = findViewById<View>(R.id.tour_title) as TextView
        val description = findViewById<View>(R.id.tour_description) as TextView
        steps[stepIndex].showContent(this, screen, title, description)
        if (stepIndex == steps.size - 1) {
            button.text = "Continue to Bazaarly"
        }
        fadeScreen(true, object : Runnable {
            override fun run() { steps[stepIndex].start() }
        })
    }

    /**
     * Runs as hideStep's callback after the fade-out ends. For example, from step 1 the index goes
     * to 0, step 0 is shown, then transitioning is cleared.
     */
    private class RetreatStepRunnable(private val activity: FancyTourActivity) : Runnable {
        override fun run() {
            with(activity) {
                stepIndex -= 1
                showCurrentStep()
                transitioning = false
            }
        }
    }

    private class AdvanceStepRunnable(private val activity: FancyTourActivity) : Runnable {
        override fun run() {
            with(activity) {
                stepIndex += 1
                showCurrentStep()
                transitioning = false
            }
        }
    }

    /**
     * clearScreen runs on the step at the current index before onHidden changes it. With stepIndex
     * -1 there is nothing to fade, so onHidden runs at once.
     */
    private fun hideStep(onHidden: Runnable?) {
        if (stepIndex >= 0) {
            steps[stepIndex].stop()
            fadeScreen(false, Runnable {
                val screen = findViewById<View>(R.id.tour_screen) as FrameLayout
                steps[stepIndex].clearScreen(screen)
                onHidden?.run()
            })
        } else if (onHidden != null) {
            onHidden.run()
        }
    }

    /**
     * Traced: -1 goes straight to 0; 0 fades out, then AdvanceStepRunnable moves to 1; 1 is the
     * last step, so the tour ends with RESULT_CANCELED and finish when started from signup, or
     * with default back handling otherwise. Once a step is showing, both follow buttons are
     * hidden.
     */
    private fun advanceStep(activity: FancyTourActivity) {
        with(activity) {
            if (!transitioning) {
                if (stepIndex >= 0) {
                    followAllButton?.visibility = View.INVISIBLE
                    followingButton?.visibility = View.INVISIBLE
                }
                if (stepIndex < steps.size - 1) {
                    if (stepIndex >= 0) {
                        transitioning = true
                        hideStep(AdvanceStepRunnable(this))
                    } else {
                        stepIndex = 0
                        showCurrentStep()
                    }
                } else {
                    if (fromSignup) {
                        setResult(RESULT_CANCELED)
                        finish()
                    } else {
                        super.onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * All four views fade over 350 ms together, but only the screen's animation carries r, so r
     * runs once per fade.
     */
    private fun fadeScreen(fadeIn: Boolean, r: Runnable?) {
        val screen = findViewById<View>(R.id.tour_screen) as FrameLayout
        val button = findViewById<View>(R.id.tour_button) as TextView
        val title = findViewById<View>(R.id.tour_title) as TextView
        val description = findViewById<View>(R.id.tour_description) as TextView
        val fadeTime: Long = 350

        fadeView(title, fadeIn, fadeTime, null)
        fadeView(description, fadeIn, fadeTime, null)
        fadeView(button, fadeIn, fadeTime, null)
        fadeView(screen, fadeIn, fadeTime, r)
    }

    /**
     * fillAfter keeps the end alpha, so faded-out views look gone even though their visibility is
     * set to VISIBLE. The listener is attached only when r is non-null.
     */
    private fun fadeView(v: View, fadeIn: Boolean, fadeTime: Long, r: Runnable?) {
        val anim = if (fadeIn) AlphaAnimation(0f, 1f) else AlphaAnimation(1f, 0f)
        anim.duration = fadeTime
        anim.fillAfter = true
        if (r != null) {
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) { }
                override fun onAnimationRepeat(animation: Animation) { }
                override fun onAnimationEnd(animation: Animation) {
                    r.run()
                }
            })
        }
        v.visibility = View.VISIBLE
        v.startAnimation(anim)
    }

}
