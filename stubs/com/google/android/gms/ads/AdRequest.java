// Stand-in for the Google Mobile Ads SDK AdRequest and its Builder (outside code that can't be had here): carries nothing, test devices are ignored.
package com.google.android.gms.ads;

public class AdRequest
{
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder
    {
        public Builder()
        {
        }

        public Builder addTestDevice(String testDevice)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
