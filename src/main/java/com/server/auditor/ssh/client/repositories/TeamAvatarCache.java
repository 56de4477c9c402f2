/*
 * Stores team avatars as files named by team account id in a subdirectory of the app cache, which
 * every operation creates on demand. saveAvatar writes a file only if none exists yet. hasAvatar
 * and getAvatarUri look it up by the same name, and clearAvatarCache deletes the directory's
 * entries.
 */
package com.server.auditor.ssh.client.repositories;

import android.net.Uri;

import com.valmenex.terminal.utils.errorreporting.CrashReporter;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TeamAvatarCache {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private String avatarFileName(int teamAccountId) {
        // For example, id 42 maps to "42.jpg", and a negative id such as -3 maps to "-3.jpg".
        return teamAccountId + ".jpg";
    }

    private final File getAvatarDirectory() {
        File cacheDir = TermiusApplication.getTermiusAppContext().getCacheDir();
        File avatarsDirectory = new File(cacheDir, "termius_team_avatars");
        // The directory is created lazily, so any public method can be called first without
        // separate setup.
        if (!avatarsDirectory.exists()) {
            avatarsDirectory.mkdir();
        }
        return avatarsDirectory;
    }

    public final void clearAvatarCache() {
        File avatarDirectory = getAvatarDirectory();
        File[] listFiles = avatarDirectory.listFiles();
        // listFiles gives null when the directory cannot be listed, and then nothing is deleted.
        // Only direct entries are removed.
        if (listFiles != null) {
            for (File it : listFiles) {
                it.delete();
            }
        }
    }

    public final boolean hasAvatar(int teamAccountId) {
        File avatarDirectory = getAvatarDirectory();
        File avatarFile = new File(avatarDirectory, avatarFileName(teamAccountId));
        return avatarFile.exists();
    }

    public final Uri getAvatarUri(int teamAccountId) {
        File avatarDirectory = getAvatarDirectory();
        File avatarFile = new File(avatarDirectory, avatarFileName(teamAccountId));
        // Gives null rather than a Uri when no file exists for this id.
        return avatarFile.exists() ? Uri.fromFile(avatarFile) : null;
    }

    public final Uri saveAvatar(int teamAccountId, byte[] avatar) {
        Uri uri;
        Uri savedUri = null;
        File avatarDirectory = getAvatarDirectory();
        File avatarFile = new File(avatarDirectory, avatarFileName(teamAccountId));
        try {
            // createNewFile returns false if the file already exists. In that case an existing
            // avatar is never overwritten and the method returns null, so replacing one needs
            // clearAvatarCache first.
            if (avatarFile.createNewFile()) {
                // A null avatar deletes the empty file just created, leaving no entry for this id.
                if (avatar == null) {
                    avatarFile.delete();
                    return null;
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(avatarFile)) {
                    fileOutputStream.write(avatar);
                    fileOutputStream.flush();
                } catch (IOException e) {
                    // A failed write deletes the partial file so that hasAvatar does not report
                    // it, then rethrows to the outer handler.
                    avatarFile.delete();
                    throw e;
                }
                uri = Uri.fromFile(avatarFile);
            } else {
                uri = null;
            }
            savedUri = uri;
        } catch (IOException e) {
            // Any I/O failure, including one from createNewFile, is reported and the method
            // returns null.
            CrashReporter.INSTANCE.reportException(e);
        }
        return savedUri;
    }
}
