/*
 * Runs the example app through ExampleLauncher.run and checks that it shows three layers, one
 * object and a visible tooltip.
 */
package kr.elrolix.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import kr.elrolix.map.example.ExampleActivity;
import kr.elrolix.map.example.ExampleLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    /** A try behind the key check: the harness sets the key before the example starts. */
    @Test
    public void exampleRunsThroughBehindTheKeyCheck() throws Exception {
        // Only the constructor's effects are needed: it starts the service, clears process-wide
        // state and sets the key.
        new MapHarness();
        ExampleActivity example = ExampleLauncher.run();
        assertTrue(example.isShown());
        assertEquals(3, example.getApi().getLyrList().getLyrs().size());
        assertEquals(1, example.getApi().getObjectCntanr().getObjectCnt());
        assertEquals(View.VISIBLE, example.getTooltip().getVisibility());
    }
}
