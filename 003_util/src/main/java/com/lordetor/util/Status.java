/*
 * Lists lifecycle, connection and authentication states, each tied to an int code from 0 to 13.
 * valueOf(int) maps a code back by scanning values(), and getStringvalue gives a display string.
 */
package com.lordetor.util;

public enum Status
{

    UNKNOWN(0),
    STOPPED(1),
    STOPPING(2),
    STARTED(3),
    STARTING(4),
    DIED(5),
    CONNECTED(6),
    CONNECTING(7),
    DISCONNECTED(8),
    DISCONNECTING(9),
    ERROR(10),
    AUTHENTICATED(11),
    AUTHENTICATING(12),
    UNAUTHENTICATED(13);

    private final int invalue;

    private Status(int invalue)
    {
        this.invalue = invalue;
    }

    public final int getInvalue()
    {
        return invalue;
    }

    /**
     * An unmatched code, such as 42, prints a notice to standard output and returns UNKNOWN
     * instead of throwing. This overload differs from the generated valueOf(String) by parameter
     * type.
     */
    public static final Status valueOf(int value)
    {
        for (Status c : values())
        {
            if (c.getInvalue() == value)
                return c;
        }
        System.out.println("No trans status for value " + value);
        return UNKNOWN;
    }

    /**
     * UNKNOWN maps to "UNKNOW", the other constants map to their own names, and null falls through
     * to the empty string.
     */
    public static final String getStringvalue(Status st)
    {
        if (st == UNKNOWN)
            return "UNKNOW";

        if (st == STOPPED)
            return "STOPPED";

        if (st == STOPPING)
            return "STOPPING";

        if (st == STARTED)
            return "STARTED";

        if (st == STARTING)
            return "STARTING";

        if (st == DIED)
            return "DIED";

        if (st == CONNECTED)
            return "CONNECTED";

        if (st == CONNECTING)
            return "CONNECTING";

        if (st == DISCONNECTED)
            return "DISCONNECTED";

        if (st == DISCONNECTING)
            return "DISCONNECTING";

        if (st == ERROR)
            return "ERROR";

        if (st == AUTHENTICATED)
            return "AUTHENTICATED";

        if (st == AUTHENTICATING)
            return "AUTHENTICATING";

        if (st == UNAUTHENTICATED)
            return "UNAUTHENTICATED";

        return "";
    }

    /**
     * An unknown code therefore yields "UNKNOW" after valueOf prints its notice.
     */
    public static final String getStringvalue(int state)
    {
        return getStringvalue(valueOf(state));
    }
}
