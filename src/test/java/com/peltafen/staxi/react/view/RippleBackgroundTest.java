/*
 * Robolectric tests build the RCTRippleBackgroundView manager from the live React host and drive
 * one RelativeLayout through its color prop and its startAnimation and stopAnimation commands,
 * advancing the animations by idling the main looper. A second test pins down the static hex
 * colour parser.
 */
package com.peltafen.staxi.react.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltafen.staxi.MainActivity;
import com.peltafen.staxi.MainApplication;
import com.peltafen.staxi.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RippleBackgroundTest {
    @Test
    public void colorBuildsRipplesThatCommandsStartAndStop() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager host = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        RippleBackground manager = (RippleBackground) host.createViewManager("RCTRippleBackgroundView");
        // ThemedReactContext pairs the current React context with the activity, as React does when
        // it creates a view.
        RelativeLayout view = manager.createViewInstance(new ThemedReactContext(host.getCurrentReactContext(), activity));

        // Command ids are taken from the manager's own map, not written into the test.
        Map<String, Integer> commands = manager.getCommandsMap();
        // A start before the color prop has built the ripples does nothing.
        manager.receiveCommand(view, commands.get("startAnimation"), null);
        manager.setColor(view, "#11223380");
        // Setting the color builds five ripple children, each invisible until started.
        assertEquals(5, view.getChildCount());
        View ripple = view.getChildAt(0);
        assertEquals(View.INVISIBLE, ripple.getVisibility());
        // Each ripple's width is half the ripple_radius dimension; the cast to int happens before
        // the integer halving.
        assertEquals((int) activity.getResources().getDimension(R.dimen.ripple_radius) / 2, ripple.getLayoutParams().width);

        manager.receiveCommand(view, commands.get("startAnimation"), null);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, ripple.getVisibility());
        // One second of looper time lets the scale animation grow the ripple past 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ripple.getScaleX() > 1f);

        manager.receiveCommand(view, commands.get("stopAnimation"), null);
        assertEquals(View.GONE, view.getVisibility());
        // Stopping hides the whole layout and leaves the ripple's scaleX at exactly 5.
        assertEquals(5f, ripple.getScaleX(), 0f);

        // Setting the color again replaces the ripples and ends the running animation.
        manager.receiveCommand(view, commands.get("startAnimation"), null);
        manager.setColor(view, "#112233");
        assertEquals(5, view.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // ripple still refers to the earlier child, whose scale stays at 5 through another second.
        assertEquals(5f, ripple.getScaleX(), 0f);
    }

    @Test
    public void hexToColorTakesRgbOrRgbaElseWhite() {
        // Six digits get an opaque alpha of FF; eight digits are read as RGB followed by alpha, so
        // the trailing 80 becomes the top byte.
        assertEquals(0xFF112233, RippleBackground.hexToColor("#112233"));
        assertEquals(0x80112233, RippleBackground.hexToColor("#11223380"));
        // Any other length, and null, fall back to white.
        assertEquals(Color.WHITE, RippleBackground.hexToColor("#1122"));
        assertEquals(Color.WHITE, RippleBackground.hexToColor(null));
    }
}
