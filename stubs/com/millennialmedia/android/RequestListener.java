// Stand-in for the Millennial Media SDK ad listener (outside code that can't be had here): l loaded, m failed, n closed, o opened.
package com.millennialmedia.android;

public interface fl
{
    void l();

    void m();

    void n();

    void o();
}
