// Stand-in for the Millennial Media SDK MMAd interface (outside code that can't be had here): takes a listener and a request.
package com.millennialmedia.android;

public interface MMAd
{
    void setListener(RequestListener listener);

    void setMMRequest(MMRequest request);
}
