/*
 * Gives each install group "a" or "b" on the first call and stores it under key_abtest_user, so
 * every later call, on any run, returns the same group.
 */
package com.jb.networkelf.abtest;

import com.jb.networkelf.TheApplication;
import com.jb.networkelf.manager.PreferencesManager;

import java.util.Random;

/**
 * The user's A/B test group, chosen at random once and kept in the preferences.
 */
public class ABTest {
    private static final String[] GROUPS = {"a", "b"};
    private static final ABTest instance = new ABTest();

    private ABTest() {
    }

    public static ABTest getInstance() {
        return instance;
    }

    public String getUser() {
        PreferencesManager preferences = PreferencesManager.getInstance(TheApplication.getAppContext());
        String user = preferences.getString("key_abtest_user", null);
        if (user == null) {
            // Both groups have an even chance, and the draw happens only while the preference is
            // still unset.
            user = GROUPS[new Random().nextInt(GROUPS.length)];
            preferences.putString("key_abtest_user", user);
        }
        return user;
    }
}
