// Stand-in for the Millennial Media SDK ad properties (outside code that can't be had here): carries nothing.
package com.millennialmedia.android;

public class ds
{
    public ds()
    {
    }
}
