/*
 * A Parcelable that holds an ordered list of Long ids; writeToParcel writes the list, and CREATOR
 * reads it back into a new ArrayList in the same order.
 */
package com.valmenex.terminal.transport.ssh;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The chain of jump hosts (their local ids, in order) an SSH connection goes through. */
public class HostAppModel implements Parcelable {
    private final List<Long> hostList;

    public HostAppModel(List<Long> hostList) {
        this.hostList = hostList;
    }

    public List<Long> getHostList() {
        return hostList;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(hostList);
    }

    public static final Creator<HostAppModel> CREATOR = new Creator<HostAppModel>() {
        public HostAppModel createFromParcel(Parcel in) {
            List<Long> hosts = new ArrayList<>();
            // Long's class loader is enough to read back boxed Long values.
            in.readList(hosts, Long.class.getClassLoader());
            return new HostAppModel(hosts);
        }

        public HostAppModel[] newArray(int size) {
            return new HostAppModel[size];
        }
    };
}
