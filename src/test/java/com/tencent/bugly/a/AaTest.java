package com.tencent.bugly.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AaTest {
    @Test
    public void intsCompareBothSides() {
        assertTrue(aa.a(7, 7));
        assertFalse(aa.a(2, 1));
    }
}
