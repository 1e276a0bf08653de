/*
 * Holds a fixed list of recommended apps, parsed into a JSONArray, for other SDK code to read.
 * Construction starts a remote config request through the SDK singleton. When that request's
 * callback fires, a built-in JSON string is parsed and stored in soldResources. getSoldResources
 * hands back whatever the last callback stored, so its result depends on the request having
 * completed first. Resources, in the same package, has fields matching the per-app keys but is not
 * filled here.
 */
package com.lanmera.sdk.sdk.recommend;

import android.util.Log;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps one list, so each new instance issues its own request and parses its own
 * copy.
 */
public class RecommendResources {
    /**
     * Null until the first callback parses successfully; after that it holds six JSONObjects in
     * string order, each with package_name, inter_cpm and banner_cpm, two tracking URL strings,
     * and a nested package_info object whose icon_url, picture_url, ratings, downloads, title and
     * short_des are all strings.
     */
    private JSONArray soldResources;
    //读远程配置类
    public RecommendResources(){
        // The request is issued as part of construction, so no separate call is needed before
        // reading, but callers still get null until the callback has run.
        reqRemoteConfig();
    }
    /**
     * Public, so it can be called again later; each completed callback builds a fresh JSONArray
     * and overwrites the field, dropping the earlier one.
     */
    public void reqRemoteConfig(){
        // The anonymous callback captures this instance and writes its field; when and on which
        // thread it runs is up to XASdk.
        XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoveConfig(){
            // The remoteConfigJO argument is not read, so the stored list is the same whatever the
            // server returns.
            @Override
            public void callback(JSONObject remoteConfigJO) {
                // The remote value is fetched but the built-in list below is used instead
                XASdk.Inst().getRemovteConfig("Direct_sold_resources");
                // The string is valid JSON as written: a top-level array of six objects with no
                // trailing commas. An entry is read by key, for example
                // getJSONObject(0).getJSONObject("package_info").getString("title") gives the
                // first title. Editing an entry means keeping every inner quote escaped and every
                // piece joined by +, or the parse below fails.
                String res="[\n" +
                        "        {\n" +
                        "            \"package_name\": \"com.candle.beatcar\",\n" +
                        "            \"inter_cpm\": 6.0,\n" +
                        "            \"banner_cpm\": 1.0,\n" +
                        "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/TRACKING_ID_1?\",\n" +
                        "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/TRACKING_ID_1?\",\n" +
                        "            \"package_info\": {\n" +
                        "                \"icon_url\": \"https://play-lh.googleusercontent.com/zAaJojmSHnozsAvW_-SXceuwsnII55J5H08uaNDVCH5rrKWzywCCoMb1kj77sPbXSJE=w240-h480-rw\",\n" +
                        "                \"picture_url\": \"https://play-lh.googleusercontent.com/gD_1Qsgl6ZPmekwtKrmFBIHLtbubBd065PESGXzDlxJ7Odfr8hEl41zqWNYOtPgcVA=w416-h235-rw\",\n" +
                        "                \"ratings\": \"4.0\",\n" +
                        "                \"downloads\": \"1M+\",\n"+
                        "                \"title\": \"GT Beat Racing :music game&car\",\n" +
                        "                \"short_des\": \"Welcome to Beat Racing Car EDM, let’s drive and drag your car to catch the rhythm.\"\n" +
                        "            }\n" +
                        "        },\n" +
                        "        {\n" +
                        "            \"package_name\": \"com.lanmera.BeatCarRacing\",\n" +
                        "            \"inter_cpm\": 5.0,\n" +
                        "            \"banner_cpm\": 1.0,\n" +
                        "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/TRACKING_ID_2?\",\n" +
                        "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/TRACKING_ID_2?\",\n" +
                        "            \"package_info\": {\n" +
                        "                \"icon_url\": \"https://play-lh.googleusercontent.com/cMYfyWc-OWNI8jvYVvcgKahTgWu7e-6UvN1nI0ewKv9fVSTwAOS6k52cjcbeyQDuRC0=w240-h480-rw\",\n" +
                        "                \"picture_url\": \"https://play-lh.googleusercontent.com/pVg49TU0ZvE56u7RcmNM9P3QsjUopOrDel-CzSnltrIQgqTfahqphSoE1npCiu7O0lVW=w416-h235-rw\",\n" +
                        "                \"ratings\": \"4.0\",\n" +
                        "                \"downloads\": \"500K+\",\n" +
                        "                \"title\": \"Beat Racing:Car&Music game\",\n" +
                        "                \"short_des\": \"If you want to enjoy music and racing games at the same time, then BEAT CAR RACING is definitely for you.\"\n" +
                        "            }\n" +
                        "        },\n" +
                        "        {\n" +
                        "            \"package_name\": \"com.musicgame.musicfrenzy\",\n" +
                        "            \"inter_cpm\": 5.0,\n" +
                        "            \"banner_cpm\": 1.0,\n" +
                        "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/TRACKING_ID_3?\",\n" +
                        "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/TRACKING_ID_3?\",\n" +
                        "            \"package_info\": {\n" +
                        "                \"icon_url\": \"https://play-lh.googleusercontent.com/KK-yPgIuCzd8aNdXB7g-3nZSNynf8n8FMU-oEPPoIAMz5iQx-U4bl8FeV9aRvz57d9CI=w240-h480-rw\",\n" +
                        "                \"picture_url\": \"https://play-lh.googleusercontent.com/AK0rqI9pC_htZSqYWu6M6o-KrgicKAqOHHKlFl8PuUBtZjt82nlNmRaud6UyfZVHRmU=w416-h235-rw\",\n" +
                        "                \"ratings\":\"4.0\",\n" +
                        "                \"downloads\": \"10M+\",\n" +
                        "                \"title\": \"Beat Racing:music & beat game\",\n" +
                        "                \"short_des\": \"Welcome to Beat Racing, let’s drive and drag your motorcycle to catch the rhythm.\"\n" +
                        "            }\n" +
                        "        },\n" +
                        "        {\n" +
                        "            \"package_name\": \"com.candle.magic_piano\",\n" +
                        "            \"inter_cpm\": 5.0,\n" +
                        "            \"banner_cpm\": 1.0,\n" +
                        "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/TRACKING_ID_4?\",\n" +
                        "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/TRACKING_ID_4?\",\n" +
                        "            \"package_info\": {\n" +
                        "                \"icon_url\": \"https://play-lh.googleusercontent.com/WClTxBiGEVVbr6GHCE2vbDAt7txEGAjYC_GBBX43sCfx59xmKojQ5uD14o65hbcrSpY=w240-h480-rw\",\n" +
                        "                \"picture_url\": \"https://play-lh.googleusercontent.com/amUQF_1coaC1vLP_-xe1LfID--v_aidY5oWG9j_v8RabNDSUmSh0ENGfLM2pEoPq7Xg=w416-h235-rw\",\n" +
                        "                \"ratings\": \"4.5\",\n" +
                        "                \"downloads\": \"10M+\",\n"+
                        "                \"title\": \"Magic Piano Tiles:music game\",\n" +
                        "                \"short_des\": \"Come on! Click on the piano tile!\"\n" +
                        "            }\n" +
                        "        },\n" +
                        "        {\n" +
                        "            \"package_name\": \"com.lanmera.sonicdancer\",\n" +
                        "            \"inter_cpm\": 5.0,\n" +
                        "            \"banner_cpm\": 1.0,\n" +
                        "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/TRACKING_ID_5?\",\n" +
                        "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/TRACKING_ID_5?\",\n" +
                        "            \"package_info\": {\n" +
                        "                \"icon_url\": \"https://play-lh.googleusercontent.com/ppkB-CnXcYaVZPchMjOMzxrjOWRmhNAzcIQ7RNTmJZN14s8Iz1XX0tdERrfh3VC7THoy=w240-h480-rw\",\n" +
                        "                \"picture_url\": \"https://play-lh.googleusercontent.com/t_aQy49oxfCjf7nxBHNMZJpO09BApchsHw9JfFKLXR2o-kR9J07RHY2DOeDlEn1UiJeT=w416-h235-rw\",\n" +
                        "                \"ratings\": \"4.0\",\n" +
                        "                \"downloads\": \"1M+\",\n"+
                        "                \"title\": \"Beat Dancing EDM:music game\",\n" +
                        "                \"short_des\": \"Let's enjoy the hot music and cool special effect! With the EDM music beat dancing out your life!\"\n" +
                        "            }\n" +
                        "        },\n" +
                        "        {\n" +
                        "            \"package_name\": \"com.lanmera.beats.shooting\",\n" +
                        "            \"inter_cpm\": 5.0,\n" +
                        "            \"banner_cpm\": 1.0,\n" +
                        "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/TRACKING_ID_6?\",\n" +
                        "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/TRACKING_ID_6?\",\n" +
                        "            \"package_info\": {\n" +
                        "                \"icon_url\": \"https://play-lh.googleusercontent.com/i5ZCmawF6vBy8HQlhXkreG8BK128wBr41G007j5hh9ubx-HSKjNL6kxXhUMGZDwopPk=w240-h480-rw\",\n" +
                        "                \"picture_url\": \"https://play-lh.googleusercontent.com/W9_UpbwP5yZENT_t5r9D1vVw0FEvuWMh4Liny3Dig2EXeu5ahNm4UhCebHqx5qkGoeA=w416-h235-rw\",\n" +
                        "                \"ratings\": \"4.0\",\n" +
                        "                \"downloads\": \"500K+\",\n"+
                        "                \"title\": \"Rhythm Shooter: EDM Blast&gun\",\n" +
                        "                \"short_des\": \"follow the rhythm of the music to shoot the blocks that appear on the screen\"\n" +
                        "            }\n" +
                        "        }\n" +
                        "    ]";

                try {
                    // The field is assigned only after the whole parse succeeds, so a malformed
                    // edit never leaves a half-built array in place.
                    soldResources = new JSONArray(res);
                } catch (JSONException e) {
                    // On a parse failure the stack trace is printed and the field keeps its
                    // earlier value, which is null on the first run.
                    e.printStackTrace();
                }
                // The raw string and the parsed array are both logged so a difference between them
                // shows in logcat; the second line prints null if parsing has never succeeded.
                Log.d("XASDK-Recommend", "callback: "+res);
                Log.d("XASDK-Recommend", "callback: "+soldResources);
            }
        });
    }
    public JSONArray getSoldResources(){
        // The same JSONArray object is returned, not a copy. A caller that adds or removes entries
        // therefore changes the list every later caller sees, until the next callback replaces it.
        Log.d("XASDK-recommmend", "getSoldResources: "+soldResources);
        return soldResources;
    }
}
