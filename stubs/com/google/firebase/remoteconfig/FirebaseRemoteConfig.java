// Stand-in for Firebase Remote Config (not rebuilt here): fetch reads the "remote" values from the properties file named by the system property firebase.remoteconfig.file, else fails like an unreachable server.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private Properties fetched;
    private Properties activated;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Config settings: the stand-in has none to apply. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /** Default values. */
    public void setDefaultsAsync(Map<String, Object> defaultValues) {
        defaults.clear();
        defaults.putAll(defaultValues);
    }

    /** Fetches the remote values; they are returned only after activate() activates them. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        String path = System.getProperty(FILE_PROPERTY);
        try {
            if (path == null)
                throw new IOException("Remote config server unreachable");
            Properties values = new Properties();
            try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                values.load(in);
            }
            fetched = values;
            source.setResult(null);
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** Activates the fetched values. */
    public void activate() {
        if (fetched != null)
            activated = fetched;
    }

    /** String value: activated, else default, else "". */
    public String getString(String key) {
        if (activated != null && activated.containsKey(key))
            return activated.getProperty(key);
        Object value = defaults.get(key);
        return value != null ? String.valueOf(value) : "";
    }

    /** Boolean value: activated, else default, else false. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }
}
