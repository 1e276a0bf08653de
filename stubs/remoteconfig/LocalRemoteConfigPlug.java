/*
 * Stand-in for the remote config service, a server that can't be had here: it serves the JSON
 * object it is given. reqRemoteConfig answers later on the main thread, as a fetch does.
 */
package remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;

import org.json.JSONObject;

public class LocalRemoteConfigPlug implements IRemoteConfigPlug {

    private final JSONObject config;

    public LocalRemoteConfigPlug(JSONObject config) {
        this.config = config;
    }

    @Override
    public void reqRemoteConfig(final IReqRemoveConfig callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.callback(config));
    }

    /**
     * The value as text, or null when the key is absent.
     */
    @Override
    public String getRemoteConfig(String key) {
        return config.has(key) ? config.opt(key).toString() : null;
    }
}
