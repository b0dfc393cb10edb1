/*
 * Seek bar whose thumb grows while it is dragged and shrinks back when released. The thumb is
 * wrapped in a ScaleDrawable whose level follows an animated scale value. A private listener
 * registered with the base class starts these animations and then forwards each event to the
 * client listener. A thumb set during base construction is parked and applied once the field
 * initializers have run.
 */
package com.solvedex.musicplayer.equalizer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SizableSeekBar extends AppCompatSeekBar {
    
    SeekBar.OnSeekBarChangeListener changeListener;
    Drawable thumbDrawable;
    private ValueAnimator enlargeAnimator;
    private ValueAnimator shrinkAnimator;
    /**
     * Maps scale onto the drawable level relative to dragScale: with dragScale 2, scale 1 gives
     * level 5000, so the thumb is drawn at half its intrinsic size, and scale 2 gives level 10000,
     * which is full size.
     */
    private ValueAnimator.AnimatorUpdateListener scaleUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            scale = (float) animation.getAnimatedValue();
            thumbDrawable.setLevel((int) (scale/ dragScale *10000));
            invalidate();
        }
    };
    /**
     * Current thumb scale, 1 at rest and up to dragScale while dragging; both animators start from
     * it, so an interrupted animation continues from the size it had reached.
     */
    float scale = 1f;
    /**
     * Registered with the base class in each constructor; it starts the animation first and then
     * forwards the event to changeListener with this seek bar as the source.
     */
    private OnSeekBarChangeListener innerSeekBarListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(changeListener !=null){
                changeListener.onProgressChanged(SizableSeekBar.this, progress, fromUser);
            }
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            animateToDragScale();
            if(changeListener !=null){
                changeListener.onStartTrackingTouch(SizableSeekBar.this);
            }
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            animateToNormalScale();
            if(changeListener !=null){
                changeListener.onStopTrackingTouch(SizableSeekBar.this);
            }
        }
    };
    /**
     * Thumb scale while dragging, and also the divisor that makes this scale map to the full
     * drawable level.
     */
    float dragScale = 2;
    private Drawable pendingThumb;
    
    private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    
    public SizableSeekBar(Context context) {
        super(context);
        // The base listener slot holds the inner listener, because the overridden setter below
        // only records the client listener.
        super.setOnSeekBarChangeListener(innerSeekBarListener);
        // Applies a thumb that setThumb parked during base construction; a null leaves the thumb
        // as it is.
        setThumb(pendingThumb);
        pendingThumb = null;
        adjustThumbOffset();
    }
    
    public SizableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(innerSeekBarListener);
        setThumb(pendingThumb);
        pendingThumb = null;
        adjustThumbOffset();
    }
    
    // Shift the thumb offset by 4.5 (converted through the library helper) so the enlarged thumb fits
    private void adjustThumbOffset() {
        setThumbOffset(getThumbOffset() - com.gc.materialdesign.utils.Utils.dpToPx(4.5f,getResources()));
    }
    
    void animateToDragScale() {
        // Cancelling the opposite animator keeps two animators from writing scale at the same
        // time.
        if(shrinkAnimator !=null){
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }
        enlargeAnimator = ValueAnimator.ofFloat(scale, dragScale);
        enlargeAnimator.setInterpolator(interpolator);
        enlargeAnimator.addUpdateListener(scaleUpdateListener);
        enlargeAnimator.setDuration(300);
        enlargeAnimator.start();
    }
    
    void animateToNormalScale() {
        if(enlargeAnimator !=null){
            enlargeAnimator.cancel();
            enlargeAnimator = null;
        }
        shrinkAnimator = ValueAnimator.ofFloat(scale,1);
        shrinkAnimator.setInterpolator(interpolator);
        shrinkAnimator.addUpdateListener(scaleUpdateListener);
        shrinkAnimator.setDuration(300);
        shrinkAnimator.start();
    }
    
    /**
     * Returns the ScaleDrawable wrapper, which may not be the drawable that was passed to
     * setThumb.
     */
    @Override
    public Drawable getThumb() {
        return thumbDrawable;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first layout shifts the offset, so a later resize does not shift it again.
        if(oldw==0)
            adjustThumbOffset();
    }
    
    public void setInterpolator(AccelerateDecelerateInterpolator interpolator){
        this.interpolator = interpolator;
    }
    
    /**
     * Stores the client listener instead of replacing the inner listener, so the animations keep
     * running when a client listener is set.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.changeListener = listener;
    }
    
    @Override
    public void setThumb(Drawable thumb) {
    
        if(thumb==null)return;
        // Called from the super constructor before dragScale is set: the constructor applies it.
        if(dragScale==0){pendingThumb = thumb;return;}
        // Only drawables that are not already ScaleDrawables are wrapped, which avoids nesting;
        // scale factors of 1.0 let the level alone set the drawn size.
        if (!(thumb instanceof ScaleDrawable)) {
            thumbDrawable = new ScaleDrawable(thumb, Gravity.CENTER, 1.0f, 1.0f);
        } else {
            thumbDrawable = thumb;
        }
        // Starts the thumb at rest size, level 1/dragScale*10000, for example 5000 when dragScale
        // is 2.
        thumbDrawable.setLevel((int) (1f / dragScale *10000));
        adjustThumbOffset();
        super.setThumb(thumbDrawable);
    }
    
}
