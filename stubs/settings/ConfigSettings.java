// Stand-in for Firebase Remote Config's settings (not rebuilt here): holds no options.
package settings;

public class ConfigSettings {

    public static class ConfigSettingsBuilder {
        public ConfigSettings build() {
            return new ConfigSettings();
        }
    }
}
