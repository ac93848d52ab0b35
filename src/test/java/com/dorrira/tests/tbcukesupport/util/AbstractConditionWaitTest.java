package com.dorrira.tests.tbcukesupport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AbstractConditionWaitTest {

    private static class CountingWait extends AbstractConditionWait {
        private final int metOnPoll;
        private int polls = 0;

        CountingWait(int metOnPoll) {
            this.metOnPoll = metOnPoll;
            this.pollingTime = 1;
            this.maxRetries = 5;
        }

        @Override
        boolean evaluateCondition() {
            return ++polls == metOnPoll;
        }
    }

    @Test
    public void returnsTrueOnceTheConditionIsMet() {
        CountingWait wait = new CountingWait(3);
        assertTrue(wait.doWait());
        assertEquals(3, wait.polls);
    }

    @Test
    public void timesOutAfterTheRetries() {
        CountingWait wait = new CountingWait(-1);
        assertFalse(wait.doWait());
        assertEquals(6, wait.polls);
    }
}
