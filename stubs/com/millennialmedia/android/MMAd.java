// Stand-in for the Millennial Media SDK ad interface (outside code that can't be had here): takes a listener and ad properties.
package com.millennialmedia.android;

public interface dj
{
    void a(fl listener);

    void a(ds props);
}
