package com.jb.networkelf.util.processes.models;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * A process read from /proc/&lt;pid&gt;/cmdline.
 */
public class AndroidAppProcess {
    public final int pid;
    /**
     * The process name, e.g. "com.example.app:remote".
     */
    public final String name;

    public AndroidAppProcess(int pid) throws IOException {
        this.pid = pid;
        FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline");
        try {
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            name = new String(buffer, 0, end, "UTF-8").trim();
        } finally {
            in.close();
        }
    }

    /**
     * True when the name looks like an app package (with an optional ":process" suffix), unlike
     * native daemons such as "/system/bin/vold" or "zygote".
     */
    public boolean isApp() {
        return name.matches("[A-Za-z][\\w]*(\\.[A-Za-z][\\w]*)+(:[\\w.]+)?");
    }

    /**
     * The package name: the process name without any ":process" suffix.
     */
    public String getPackageName() {
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(0, colon) : name;
    }
}
