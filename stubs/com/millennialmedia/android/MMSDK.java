// Stand-in for the Millennial Media SDK MMSDK helper (outside code that can't be had here): a fixed default view id.
package com.millennialmedia.android;

public class MMSDK
{
    public static int getDefaultAdId()
    {
        return 0x4d4d0001;
    }
}
