// Stand-in for the legacy AdMob SDK class com.google.ads.AdRequest: an ad request with no options.
package com.google.ads;

public final class AdRequest
{
}
