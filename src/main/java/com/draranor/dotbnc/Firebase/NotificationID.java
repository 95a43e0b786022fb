package com.draranor.dotbnc.Firebase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new notification id on every call.
 */
public class NotificationID {

    private final static AtomicInteger counter = new AtomicInteger(0);

    public static int getID() {
        return counter.incrementAndGet();
    }
}
