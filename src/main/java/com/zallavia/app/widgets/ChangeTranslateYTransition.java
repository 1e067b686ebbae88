/*
 * Animates the integer translate-Y value of a FancyImageView across a scene change. The value is
 * recorded under one key at both the start and the end, and createAnimator builds an
 * ObjectAnimator between the two through a Property that calls getTranslateY and setTranslateY. No
 * value is recorded for any other view type, so those views get no animator, and neither does a
 * view whose value did not change.
 */
package com.zallavia.app.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

public class ChangeTranslateYTransition extends Transition {
    public ChangeTranslateYTransition() {
    }

    public ChangeTranslateYTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Namespaced key, so it does not clash with values other transitions store in the same
     * TransitionValues map.
     */
    private static final String PROPNAME_TRANSLATE_Y = "fancy:transition:translate_y";
    
    /**
     * Returned from getTransitionProperties so the framework compares only this key when deciding
     * whether the view changed.
     */
    private static final String[] TRANSITION_PROPERTIES = {
            PROPNAME_TRANSLATE_Y,
    };
    
    private void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (view instanceof FancyImageView) {
            FancyImageView image = (FancyImageView)view;
            transitionValues.values.put(PROPNAME_TRANSLATE_Y, image.getTranslateY());
        }
    }
    
    /**
     * Raw Property with casts, so ObjectAnimator can drive the custom value without it being a
     * standard View property.
     */
    private static final Property<FancyImageView, Integer> TRANSLATE_Y_PROPERTY =
            new Property(Integer.class, "translate_y") {
        @Override
        public Object get(Object object) {
            return ((FancyImageView)object).getTranslateY();
        }

        @Override
        public void set(Object object, Object value) {
            ((FancyImageView)object).setTranslateY((Integer) value);
        }        
    };

    @Override
    public String[] getTransitionProperties() {
        return TRANSITION_PROPERTIES;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot,
            TransitionValues startValues, TransitionValues endValues) {
        // A view present in only one of the two scenes has one side null and is not animated.
        if (startValues == null || endValues == null) {
            return null;
        }
        Integer startY = (Integer)startValues.values.get(PROPNAME_TRANSLATE_Y);
        Integer endY = (Integer)endValues.values.get(PROPNAME_TRANSLATE_Y);
        
        // A missing value means the view was not a FancyImageView, and an unchanged value needs no
        // animation.
        if (startY == null || endY == null || startY.intValue() == endY.intValue()) {
            return null;
        }
        FancyImageView image = (FancyImageView)endValues.view;
        
        // After the scene change the view already holds the end value, so it is reset to the start
        // value to avoid showing the end pose before the animator runs.
        image.setTranslateY(startY);
        return ObjectAnimator.ofInt(image, TRANSLATE_Y_PROPERTY, startY, endY);
    }
}
