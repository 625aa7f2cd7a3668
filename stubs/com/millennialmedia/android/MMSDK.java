// Stand-in for the Millennial Media SDK helper (outside code that can't be had here): a fixed default view id.
package com.millennialmedia.android;

public class dt
{
    public static int a()
    {
        return 0x4d4d0001;
    }
}
