/*
 * Checks that a second scale, position and alpha animation started on a view before the first has
 * ended takes over that view. The view ends at the second animation's values, and only the second
 * end callback runs. The test advances the main looper's clock by hand, so no real time passes.
 */
package com.selnolia.custom.animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelnoliaTimeAnimationTest {

    @Test
    public void endsAtTheTargetAndReportsOnlyTheLastAnimation() {
        Context ctx = RuntimeEnvironment.getApplication();
        View view = new View(ctx);
        final List<String> over = new ArrayList<>();
        SelnoliaTimeAnimation animation = new SelnoliaTimeAnimation(ctx);
        animation.startAnimation(view, new SelnoliaScale(0, 1), new SelnoliaPosition(0, 240, 0, 0),
                new SelnoliaAlpha(0.1f, 1), 400, () -> over.add("show"));
        // hiding before the show is over: the show never reports
        animation.startAnimation(view, new SelnoliaScale(1, 0), new SelnoliaPosition(0, 0, 10, 240),
                new SelnoliaAlpha(1, 0.1f), 400, () -> over.add("hide"));
        // 500 ms is past the 400 ms duration of both animations, so the second animation has ended
        // and its end callback has run by the time the asserts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(List.of("hide"), over);
        assertEquals(0f, view.getScaleX(), 0.001f);
        assertEquals(0f, view.getScaleY(), 0.001f);
        // The second SelnoliaPosition(0, 0, 10, 240) ends at translation x 10 and y 240, which
        // fixes its third and fourth arguments as the end point.
        assertEquals(10f, view.getTranslationX(), 0.001f);
        assertEquals(240f, view.getTranslationY(), 0.001f);
        assertEquals(0.1f, view.getAlpha(), 0.001f);
    }
}
