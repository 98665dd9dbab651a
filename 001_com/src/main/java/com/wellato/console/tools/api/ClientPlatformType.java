/*
 * Lists four client platforms, splits them into an Android family and an iOS family, and maps a
 * platform to its package file extension.
 */
package com.wellato.console.tools.api;

@SuppressWarnings("unused")
public enum ClientPlatformType
{
    ios_phone,
    ios_tablet,
    android_phone,
    android_tablet
    ;

    public boolean isAndroidFamily()
    {
        return this == android_tablet || this == android_phone;
    }

    public boolean isIOSFamily()
    {
        return this == ios_tablet || this == ios_phone;
    }

    /**
     * The match is exact and case-sensitive, so "Android_phone" gives null, as do null and any
     * unknown name.
     */
    public static ClientPlatformType fromString(String platform)
    {
        for (ClientPlatformType t: ClientPlatformType.values())
            if (t.name().equals(platform))
                return t;
        return null;
    }

    public static String getFileTypeFromPlatform(ClientPlatformType platform)
    {
        // Any platform outside the Android family, meaning either iOS constant, maps to "ipa"; a
        // null argument throws NullPointerException.
        return platform.isAndroidFamily() ? "apk" : "ipa";
    }
}
