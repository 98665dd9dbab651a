/*
 * Enumerates client device kinds, each pairing a platform family with a phone or tablet form
 * factor.
 */
package com.wellato.sd.util;

public enum ClientPlatform
{
    IOS_PHONE,
    IOS_TABLET,
    ANDROID_PHONE,
    ANDROID_TABLET,
    WINDOWS_PHONE,
    WINDOWS_TABLET,
    WEB_PHONE,
    WEB_TABLET;
}
