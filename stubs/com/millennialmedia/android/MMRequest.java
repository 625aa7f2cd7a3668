// Stand-in for the Millennial Media SDK MMRequest (outside code that can't be had here): carries nothing.
package com.millennialmedia.android;

public class MMRequest
{
    public MMRequest()
    {
    }
}
