/*
 * Holds a snippet's text fields and sync state, and can travel through an Android Parcel, for
 * instance inside a Bundle. writeToParcel and CREATOR.createFromParcel form one pair: they must
 * write and read the same eight values in the same order, including idInDatabase and status
 * inherited from SyncableModel. Title, expression and the close-after-run flag are fixed at
 * construction; shared, the server id and the update time are set afterwards.
 */
package com.server.auditor.ssh.client.database.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A stored command snippet: its title, script and whether the session closes after it runs. */
public class SnippetDBModel extends SyncableModel implements Parcelable {

    private final String title;
    private final String expression;
    private final boolean closeAfterRunDefault;
    private boolean shared;
    private Long idOnServer;
    private String updatedAtTime;

    public SnippetDBModel(String title, String expression, boolean closeAfterRunDefault) {
        this.title = title;
        this.expression = expression;
        this.closeAfterRunDefault = closeAfterRunDefault;
    }

    public String getTitle() {
        return title;
    }

    public String getExpression() {
        return expression;
    }

    public boolean getCloseAfterRunDefault() {
        return closeAfterRunDefault;
    }

    /** Kotlin reads and writes the flag as the property shared. */
    public boolean getShared() {
        return isShared();
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public Long getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(Long idOnServer) {
        this.idOnServer = idOnServer;
    }

    public String getUpdatedAtTime() {
        return updatedAtTime;
    }

    public void setUpdatedAtTime(String updatedAtTime) {
        this.updatedAtTime = updatedAtTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(expression);
        // Booleans go as ints, 1 or 0, and are read back as != 0.
        dest.writeInt(closeAfterRunDefault ? 1 : 0);
        dest.writeInt(shared ? 1 : 0);
        // writeValue also records the value's type, so a null server id survives the round trip;
        // readValue restores it with the Long class loader.
        dest.writeValue(idOnServer);
        dest.writeString(updatedAtTime);
        dest.writeLong(getIdInDatabase());
        dest.writeInt(getStatus());
    }

    public static final Creator<SnippetDBModel> CREATOR = new Creator<SnippetDBModel>() {
        @Override
        public SnippetDBModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads take title, expression
            // and flag in the order they were written.
            SnippetDBModel model = new SnippetDBModel(in.readString(), in.readString(), in.readInt() != 0);
            model.setShared(in.readInt() != 0);
            model.setIdOnServer((Long) in.readValue(Long.class.getClassLoader()));
            model.setUpdatedAtTime(in.readString());
            model.setIdInDatabase(in.readLong());
            model.setStatus(in.readInt());
            return model;
        }

        @Override
        public SnippetDBModel[] newArray(int size) {
            return new SnippetDBModel[size];
        }
    };
}
