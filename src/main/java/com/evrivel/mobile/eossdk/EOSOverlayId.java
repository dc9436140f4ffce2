/*
 * Identifies one overlay browser by an instance id and a browser id, and serves as the key for
 * browser lookups, so equality and hashing compare both values. Both text forms print the ids as
 * unsigned numbers, so an id of -1 appears as 18446744073709551615.
 */
package com.evrivel.mobile.eossdk;

import java.util.Objects;

public final class EOSOverlayId {
    public final long InstanceId;
    public final long BrowserId;

    public EOSOverlayId(long InInstanceId, long InBrowserId) {
        InstanceId = InInstanceId;
        BrowserId = InBrowserId;
    }

    /**
     * Same text shape as toString but with ? in place of the browser id, for when only the
     * instance id is available.
     */
    public static String UnknownBrowserIdString(long InInstanceId)
    {
        return "[I:" + Long.toUnsignedString(InInstanceId) + " B:?]";
    }

    @Override
    public boolean equals(Object InObject) {
        if (this == InObject) return true;
        if (InObject == null || getClass() != InObject.getClass()) return false;
        EOSOverlayId id = (EOSOverlayId) InObject;
        return InstanceId == id.InstanceId && BrowserId == id.BrowserId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(InstanceId, BrowserId);
    }

    @Override
    public String toString() {
        return "[I:" + Long.toUnsignedString(InstanceId) + " B:" + Long.toUnsignedString(BrowserId) + "]";
    }
}
