/*
 * Checks that JceUtil.equals returns true for equal ints and false for different ints.
 */
package com.tencent.bugly.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JceUtilTest {
    @Test
    public void intsCompareBothSides() {
        assertTrue(JceUtil.equals(7, 7));
        assertFalse(JceUtil.equals(2, 1));
    }
}
