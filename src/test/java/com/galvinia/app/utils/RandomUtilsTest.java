/*
 * Calls RandomUtils.getRandomValueBelow(1) 200 times and expects 0 from every call.
 */
package com.galvinia.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RandomUtilsTest {

    @Test
    public void aValueBelowMaxIsNeverMax() {
        for (int i = 0; i < 200; i++) {
            assertEquals(0, RandomUtils.getRandomValueBelow(1));
        }
    }
}
