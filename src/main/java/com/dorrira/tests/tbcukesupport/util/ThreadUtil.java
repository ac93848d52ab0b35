package com.dorrira.tests.tbcukesupport.util;

public class ThreadUtil {
	
    // Sleeps for the given milliseconds, printing the stack trace if interrupted
    public static void sleepAndCatchInterruptedException(final long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }    

}
