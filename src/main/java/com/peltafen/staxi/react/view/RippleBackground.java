/*
 * Exposes a RelativeLayout to React Native as "RCTRippleBackgroundView" and fills it with circles
 * that grow and fade in a staggered, endless loop. Setting the color prop parses the hex string
 * and rebuilds the ripples through init, which gives each RippleView three infinite animators
 * (scale X, scale Y, alpha) and gathers them in one AnimatorSet. The JS commands startAnimation
 * and stopAnimation arrive through getCommandsMap and receiveCommand, and they show and run that
 * set or end it and hide the layout. Paint, animator set, ripple list and running flag live on the
 * manager, not on a view, so every view this manager creates shares them.
 */
package com.peltafen.staxi.react.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.peltafen.staxi.R;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class RippleBackground extends SimpleViewManager<RelativeLayout> {
    public static final String TAG = RippleBackground.class.getSimpleName();
    public static final String REACT_CLASS = "RCTRippleBackgroundView";
    private static final int DEFAULT_DURATION_TIME = 2000;
    private static final float DEFAULT_SCALE = 5.0f;
    private static final int DEFAULT_RIPPLE_COUNT = 5;
    private static final int DEFAULT_FILL_TYPE = 0;
    private static final int START_ANIMATION = 1;
    private static final int STOP_ANIMATION = 2;

    private Paint paint;

    private int rippleColor;
    private float rippleStrokeWidth;
    private float rippleRadius;
    private int rippleDurationTime = DEFAULT_DURATION_TIME;
    private int rippleAmount = DEFAULT_RIPPLE_COUNT;
    private int rippleDelay;
    private float rippleScale = DEFAULT_SCALE;
    private int rippleType = DEFAULT_FILL_TYPE;

    private AnimatorSet animatorSet;
    private ArrayList<Animator> animatorList;
    private RelativeLayout.LayoutParams rippleParams;

    private boolean animationRunning = false;

    private ArrayList<RippleView> rippleViewList = new ArrayList<>();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public RelativeLayout createViewInstance(ThemedReactContext context) {
        return new RelativeLayout(context);
    }

    @Override
    protected void onAfterUpdateTransaction(RelativeLayout view) {
        super.onAfterUpdateTransaction(view);
    }

    private void init(RelativeLayout view){

        animationRunning = false;
        // A color set again replaces the ripples: the old animation is ended and its views removed.
        if (animatorSet != null) {
            animatorSet.end();
        }
        for (RippleView rippleView : rippleViewList) {
            ((ViewGroup) rippleView.getParent()).removeView(rippleView);
        }
        rippleViewList.clear();

        Context context = view.getContext();
        // Spreads the ripples evenly over one cycle: with the defaults 2000 / 5 = 400 ms, the five
        // ripples start at 0, 400, 800, 1200 and 1600 ms.
        rippleDelay = rippleDurationTime / rippleAmount;
        rippleStrokeWidth = context.getResources().getDimension(R.dimen.ripple_stroke_width);
        rippleRadius = context.getResources().getDimension(R.dimen.ripple_radius);

        paint = new Paint();
        paint.setAntiAlias(true);
        // The fill style sets the stroke width to 0, so both the layout size and the radius drawn
        // in onDraw come from rippleRadius alone.
        if (rippleType == DEFAULT_FILL_TYPE) {
            rippleStrokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else
            paint.setStyle(Paint.Style.STROKE);
        paint.setColor(rippleColor);

        // The cast applies to the sum before the integer halving. For example, a radius of 64 px
        // and a stroke of 2 px give (int) 66 / 2 = 33 px for each side of the centred square.
        rippleParams = new RelativeLayout.LayoutParams((int) (rippleRadius + rippleStrokeWidth) / 2, (int) (rippleRadius + rippleStrokeWidth) / 2);
        rippleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Khởi tạo animation
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorList = new ArrayList<>();

        for (int i = 0; i < rippleAmount; i++) {

            RippleView rippleView = new RippleView(context);
            view.addView(rippleView, rippleParams);

            rippleViewList.add(rippleView);

            // Each ripple grows from its layout size to rippleScale times it (5 by default), while
            // its alpha animator fades it from opaque to clear over the same duration.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, rippleScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            // All three animators of one ripple share the same delay, so its growth and its fade
            // stay in step.
            scaleXAnimator.setStartDelay(i * rippleDelay);
            scaleXAnimator.setDuration(rippleDurationTime);
            animatorList.add(scaleXAnimator);

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, rippleScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * rippleDelay);
            scaleYAnimator.setDuration(rippleDurationTime);
            animatorList.add(scaleYAnimator);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * rippleDelay);
            alphaAnimator.setDuration(rippleDurationTime);
            animatorList.add(alphaAnimator);
        }

        // playTogether starts every animator at the same moment, so the stagger between ripples
        // comes only from each animator's start delay.
        animatorSet.playTogether(animatorList);
    }

    @ReactProp(name = "color")
    public void setColor(RelativeLayout view,@Nullable String color) {
        rippleColor = hexToColor(color);
        // init runs only here, so startAnimation does nothing until the color prop has been set.
        init(view);
    }

    private class RippleView extends View {
        public RippleView(Context context) {
            super(context);
            // Ripples stay hidden until startAnimation, so they do not appear at full size and
            // opacity before the loop begins.
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Half of the shorter side serves as both the centre coordinate and the radius.
            // Subtracting the stroke width pulls the outline inside the view's bounds.
            int radius = (Math.min(getWidth(), getHeight())) / 2;
            canvas.drawCircle(radius, radius, radius - rippleStrokeWidth, paint);
        }
    }

    // Những phương thức dưới đây dùng để react gọi trực tiếp vào view
    @Nullable
    @Override
    public Map<String,Integer> getCommandsMap() {
        // These names are the commands JS may send, and each id is dispatched by receiveCommand.
        Map<String,Integer> map = new HashMap<>();
        map.put("startAnimation",START_ANIMATION);
        map.put("stopAnimation",STOP_ANIMATION);
        return map;
    }

    public void startAnimation(RelativeLayout view){
        // A second start while running is ignored, so the stagger is not restarted. Before the
        // color prop there is nothing to start.
        if (animationRunning == true || view == null || animatorSet == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        for(RippleView rippleView : rippleViewList){
            rippleView.setVisibility(View.VISIBLE);
        }
        animatorSet.start();
        animationRunning = true;
    }

    public void stopAnimation(RelativeLayout view){
        if(!animationRunning){
            return;
        }
        // end() puts the animators at their final values, and GONE hides the whole layout.
        // startAnimation sets both the layout and its ripples to VISIBLE again.
        animatorSet.end();
        view.setVisibility(View.GONE);
        animationRunning = false;
    }

    @Override
    public void receiveCommand(RelativeLayout root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        // Ids other than the two in the commands map fall to the default branch and are ignored.
        switch (commandId){
            case START_ANIMATION:{
                startAnimation(root);
                break;
            }
            case STOP_ANIMATION:{
                stopAnimation(root);
                break;
            }
            default:{
                break;
            }
        }
    }

    public static int hexToColor(String value){
        // Null or any length other than 7 or 9 falls back to white instead of reaching
        // Color.parseColor. That call still throws on a string of the right length with bad
        // characters.
        if (value == null || (value.length() != 7 && value.length() != 9)) {
            return Color.WHITE;
        }
        String c;
        // A 7-character "#RRGGBB" string passes through unchanged. A 9-character "#FF000080"
        // becomes "#80FF0000", which is half-transparent red in the alpha-first form that
        // parseColor reads.
        if (value.length() == 7) {
            c = value;
        } else {
            // #RRGGBBAA -> #AARRGGBB
            c = "#" + value.substring(7, 9) + value.substring(1, 7);
        }
        return Color.parseColor(c);
    }
}
