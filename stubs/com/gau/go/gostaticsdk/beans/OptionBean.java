/*
 * Stand-in for the statistics SDK's upload option, which no package registry serves.
 */
package com.gau.go.gostaticsdk.beans;

public class OptionBean {
    private final int key;
    private final Object value;

    public OptionBean(int key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return "OptionBean(" + key + ", " + value + ")";
    }
}
