// Stand-in for the Millennial Media SDK MMException (outside code that can't be had here): an error with a code; the stand-ins never fail.
package com.millennialmedia.android;

public class MMException extends Exception
{
    private final int code;

    public MMException(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
