package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

/** The icon of a host's operating system, by the OS model name stored with the host (OsModelMapper.OsModelType). */
public enum OsIcon {
    ANDROID(R.drawable.ic_new_circled_android_active),
    LINUX(R.drawable.ic_os_linux),
    MACOS(R.drawable.ic_os_macos),
    WINDOWS(R.drawable.ic_os_windows),
    UNKNOWN(R.drawable.ic_host_active);

    private final int drawableRes;

    OsIcon(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    /** A null or unknown model gets the plain host icon. */
    public static OsIcon forModel(String osModelType) {
        for (OsIcon icon : values()) {
            if (icon.name().equalsIgnoreCase(osModelType)) {
                return icon;
            }
        }
        return UNKNOWN;
    }

    public Drawable getDrawable(Context context) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
