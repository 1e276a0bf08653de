/*
 * Runs the example game end to end under Robolectric. start puts the given meta-data into the
 * application's ApplicationInfo, builds ExampleActivity with the remote config in its intent,
 * drives it to resumed and drains the main looper so the posted remote config answer runs. The
 * other tests reuse start. run reads the meta-data from system properties and the config from a
 * file, shows a banner, then winds the activity down.
 */
package com.lanmera.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lanmera.sdk.sdk.recommend.RecommendManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example game with the SDK: mvn -q test -Dtest=ExampleRun. The meta-data can be set
 * with -DTKDA_APPID=..., -DTKDA_CHANNEL=..., -DTKDA_SERVEL_URL=..., the remote config file with
 * -Dremote.config=FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to the console so the SDK's logs appear in the test
        // output.
        ShadowLog.stream = System.out;
        Bundle metaData = new Bundle();
        metaData.putString("TKDA_APPID", System.getProperty("TKDA_APPID", "example-app-id"));
        metaData.putString("TKDA_CHANNEL", System.getProperty("TKDA_CHANNEL", "example"));
        metaData.putString("TKDA_SERVEL_URL", System.getProperty("TKDA_SERVEL_URL", "http://127.0.0.1:8990/"));
        String remoteConfig = new String(Files.readAllBytes(Paths.get(
                System.getProperty("remote.config", "src/test/resources/example/remote_config.json"))),
                StandardCharsets.UTF_8);

        ActivityController<ExampleActivity> game = start(metaData, remoteConfig);
        RecommendManager.inst().showBanner();
        game.pause().stop().destroy();
    }

    /**
     * Puts metaData into the package's ApplicationInfo, as the game's manifest would, starts the
     * example game with remoteConfig and lets the remote config answer.
     */
    public static ActivityController<ExampleActivity> start(Bundle metaData, String remoteConfig) {
        // Must happen before the activity is built, since attachBaseContext reads the meta-data
        // during its onCreate.
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("remote_config", remoteConfig);
        ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        // LocalRemoteConfigPlug posts its answer to the main looper; without this idle, callers
        // would get the game before the remote config has answered.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }
}
