/*
 * Checks how Config rebuilds its queue and position from preferences once the in-memory values are
 * cleared, including out-of-range and missing stored data.
 */
package com.cybevel.cancionescristianas.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybevel.cancionescristianas.TestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Before
    public void setUp() throws Exception {
        TestQueue.reset();
    }

    @Test
    public void restoresStoredQueueAndPosition() {
        TestQueue.store(2, "A||", "B||", "C||");
        // Clearing memory forces Config to read the stored copy.
        TestQueue.forget();
        assertEquals(3, Config.getCurrentData().size());
        assertEquals("C", Config.getCurrentData().get(2).getSong());
        assertEquals(2, Config.getCurrentPosition());
    }

    @Test
    public void positionPastTheEndFallsBackToZero() {
        // Position 5 lies past three songs, so Config falls back to 0.
        TestQueue.store(5, "A||", "B||", "C||");
        TestQueue.forget();
        assertEquals(0, Config.getCurrentPosition());
    }

    @Test
    public void nothingStoredGivesEmptyQueue() {
        // Each test gets fresh preferences, so nothing is stored and Config gives an empty queue
        // at position 0.
        assertTrue(Config.getCurrentData().isEmpty());
        assertEquals(0, Config.getCurrentPosition());
    }
}
