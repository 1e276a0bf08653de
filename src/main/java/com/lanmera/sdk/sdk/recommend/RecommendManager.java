/*
 * Shows the SDK's own app promotions as a bottom banner, a full-screen interstitial or a
 * full-screen large-picture ad, each built from one entry of the sold-resources list held by
 * RecommendResources. init must run before any show method, because it stores the activity,
 * creates the three Resources holders and adds the banner container to the content view. Each show
 * call scores the list, copies the chosen entry into its format's holder through setResources,
 * inflates a layout, fills its text and starts background image loads. Install buttons read the
 * holder when clicked and open the Play Store page of that package.
 */
package com.lanmera.sdk.sdk.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.sdk.sdk.R;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendManager {

    /**
     * Single instance returned by inst(); its fields stay null until init runs.
     */
    private static RecommendManager manager = new RecommendManager();

    private Activity activity;
    private LayoutInflater inflater;
    private RecommendResources resources;

    /**
     * One holder per format; an install listener reads its holder at click time, so a later show
     * of the same format changes which package an older view opens.
     */
    private Resources bannerResources;
    private ViewGroup bannerRoot;
    private Resources interResources;
    private ViewGroup interRoot;
    private Resources bigResources;
    private ViewGroup bigRoot;

    private static final String TAG = "XASDK-Recommend";

    public static RecommendManager inst() {
        return manager;
    }

    public void init() {
        activity = XASdk.Inst().getActivity();
        bannerResources = new Resources();
        interResources = new Resources();
        bigResources = new Resources();
        resources = new RecommendResources();
        bannerRoot = new FrameLayout(activity);
        int orientation = XASdk.Inst().getActivity().getResources().getConfiguration().orientation;
        FrameLayout.LayoutParams params;
        // Landscape gets a 400x70 dp box and portrait a full-width 70 dp strip, both pinned to the
        // bottom centre.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params = new FrameLayout.LayoutParams(dp2px(XASdk.Inst().getContext(), 400), dp2px(XASdk.Inst().getContext(), 70));
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp2px(XASdk.Inst().getContext(), 70));
        }
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The banner container is added once here and reused; showBanner only swaps its child.
        activity.addContentView(bannerRoot, params);
    }

    public void showBanner() {
        JSONObject entry = selectBannerResources();
        // A null entry means selection failed, so nothing changes and the banner keeps its earlier
        // content and visibility.
        if (entry == null) return;
        setResources(bannerResources, entry);
        bannerRoot.setBackgroundColor(Color.BLACK);
        // Hidden while its child is replaced, then made visible again once the new view is in.
        bannerRoot.setVisibility(View.GONE);

        inflater = LayoutInflater.from(activity);
        View bannerView = inflater.inflate(R.layout.recommend_banner1, null);

        Button installBtn = bannerView.findViewById(R.id.recommend_install_btn);
        TextView titleTv = bannerView.findViewById(R.id.xa_title);
        TextView ratingsTv = bannerView.findViewById(R.id.xa_ratings);
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppStore(bannerResources.packageName);
            }
        });

        Log.d(TAG, "showBanner: " + bannerResources.title);
        Log.d(TAG, "showBanner: " + bannerResources.ratings);
        titleTv.setText(bannerResources.title);
        ratingsTv.setText(bannerResources.ratings);

        ImageView iconView = bannerView.findViewById(R.id.xa_icon_img);
        // The icon is set later from a background load, or falls back to xa_bg_launcher if the
        // download or decode fails.
        loadImage(activity, bannerResources.iconUrl, iconView, R.drawable.xa_bg_launcher);
        // Clears the previous banner view so repeated calls leave a single child.
        bannerRoot.removeAllViews();
        bannerRoot.addView(bannerView);
        bannerRoot.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        bannerRoot.setVisibility(View.GONE);
    }

    public void showInters() {
        JSONObject entry = selectInterResources();
        if (entry == null) return;
        setResources(interResources, entry);

        // Each call adds a new full-screen root over the content; its close button only hides that
        // root.
        interRoot = new FrameLayout(activity);
        // Captured so the close listener hides this call's root even after interRoot points at a
        // newer one.
        final ViewGroup root = interRoot;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(interRoot, layoutParams);

        inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.recommend_inters1, null);

        TextView interTitleTV = content.findViewById(R.id.xa_title);
        TextView interRatingsTV = content.findViewById(R.id.xa_ratings);
        TextView interDownloadNumTV = content.findViewById(R.id.xa_downloads);
        interTitleTV.setText(interResources.title);
        interRatingsTV.setText(interResources.ratings);
        interDownloadNumTV.setText(interResources.downloads);
        Button closeBtn = content.findViewById(R.id.recommend_close_btn);
        Button installBtn = content.findViewById(R.id.recommend_install_btn);

        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppStore(interResources.packageName);
            }
        });
        ImageView iconView = content.findViewById(R.id.xa_icon_img);
        loadImage(activity, interResources.iconUrl, iconView, R.drawable.xa_bg_launcher);
        closeBtn.setOnClickListener(v -> root.setVisibility(View.GONE));
        interRoot.addView(content);
        interRoot.setVisibility(View.VISIBLE);
    }

    public void showBig() {
        // Ranks entries with selectInterResources, so from the same state it picks the same entry
        // an interstitial would.
        JSONObject jsonObject = selectInterResources();
        if (jsonObject == null) return;
        setResources(bigResources, jsonObject);

        bigRoot = new FrameLayout(activity);
        final ViewGroup root = bigRoot;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(bigRoot, layoutParams);

        inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.recommend_big1, null);

        TextView titleTV = content.findViewById(R.id.xa_title);
        TextView ratingsV = content.findViewById(R.id.xa_ratings);
        titleTV.setText(bigResources.title);
        ratingsV.setText(bigResources.ratings);
        Button closeBtn = content.findViewById(R.id.recommend_close_btn);
        Button installBtn = content.findViewById(R.id.recommend_install_btn);
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppStore(bigResources.packageName);
            }
        });
        ImageView iconView = content.findViewById(R.id.xa_icon_img);
        loadImage(activity, bigResources.iconUrl, iconView, R.drawable.xa_bg_launcher);
        ImageView bigPic = content.findViewById(R.id.xa_picture);
        // Two independent background loads, so icon and picture may appear in either order.
        loadImage(activity, bigResources.pictureUrl, bigPic, R.drawable.xa_bg_launcher);
        closeBtn.setOnClickListener(v -> root.setVisibility(View.GONE));
        bigRoot.addView(content);
        bigRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Copies one list entry into the holder. getString throws on a missing key; fields set before
     * it are already overwritten while later ones keep their previous values, so a partial entry
     * can mix two apps.
     */
    private void setResources(Resources resources, JSONObject json) {
        try {
            resources.packageName = json.getString("package_name");
            resources.impressionTrackingUrl = json.getString("impression_tracking_url");
            resources.clickTrackingUrl = json.getString("click_tracking_url");
            // A non-object package_info raises ClassCastException, which this catch does not
            // handle.
            JSONObject packageInfo = (JSONObject) json.get("package_info");
            resources.iconUrl = packageInfo.getString("icon_url");
            resources.pictureUrl = packageInfo.getString("picture_url");
            resources.ratings = packageInfo.getString("ratings");
            resources.downloads = packageInfo.getString("downloads");
            resources.title = packageInfo.getString("title");
            resources.shortDes = packageInfo.getString("short_des");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the Play Store app first and falls back to the web listing; if neither resolves,
     * nothing is started.
     */
    private void startAppStore(String packageName) {
        Context context = XASdk.Inst().getContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The context comes from XASdk and may not be an Activity, and starting an activity
            // from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));  //包名
            // Restricting to the store package makes resolveActivity return null when that app is
            // absent, which leads to the web fallback.
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(webIntent);
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "startAppStore: false" + e);
        }
    }

    /**
     * Linear scan of all installed packages; a null or empty name counts as not installed.
     */
    private boolean isInstall(String packageName) {
        Context context = XASdk.Inst().getContext();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if (packageName.equals(installedPackages.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Scores each entry not yet installed as inter_cpm times 0.9 to the power of the count stored
     * under the upper-cased package name plus _TIMES, keeping the highest. For example cpm 5 with
     * count 0 scores 5, while cpm 6 with count 2 scores 6 × 0.81 = 4.86, so the first wins; ties
     * keep the earlier entry.
     */
    private JSONObject selectInterResources() {
        JSONArray array = resources.getSoldResources();

        int resourceIndex = 0;
        double priority = 0;
        try {
            Log.d(TAG, "array.length()" + array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject info = (JSONObject) array.get(i);
                Log.d(TAG, "selectInterResources: ===========" + info);
                if (!isInstall(info.getString("package_name"))) {
                    double installPrice = info.getDouble("inter_cpm");
                    String packageName = info.getString("package_name");
                    double countTime = Math.pow(0.9, StoreUtils.getInt(XASdk.Inst().getContext(), packageName.toUpperCase() + "_TIMES", 0));
                    if (installPrice * countTime > priority) {
                        priority = installPrice * countTime;
                        resourceIndex = i;
                    }
                }
            }
            // If no entry scored above 0, because all are installed or have non-positive cpm,
            // index 0 is returned even when that app is installed; an empty array makes get(0)
            // throw instead.
            return (JSONObject) array.get(resourceIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same scoring as selectInterResources but with banner_cpm, so the banner and the interstitial
     * may pick different packages.
     */
    private JSONObject selectBannerResources() {
        JSONArray array = resources.getSoldResources();

        int resourceIndex = 0;
        double priority = 0;
        try {
            Log.d(TAG, "selectInterResources: ");
            for (int i = 0; i < array.length(); i++) {
                JSONObject info = (JSONObject) array.get(i);
                Log.d(TAG, "selectInterResources: " + info.getString("package_name"));
                if (!isInstall(info.getString("package_name"))) {
                    double installPrice = info.getDouble("banner_cpm");
                    String packageName = info.getString("package_name");
                    double countTime = Math.pow(0.9, StoreUtils.getInt(XASdk.Inst().getContext(), packageName.toUpperCase() + "_TIMES", 0));
                    if (installPrice * countTime > priority) {
                        priority = installPrice * countTime;
                        resourceIndex = i;
                    }
                }
            }
            return (JSONObject) array.get(resourceIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the image at url off the main thread, then sets it on the UI thread, or errorImageId
     * when it can't be loaded.
     */
    public void loadImage(Activity activity, String url, ImageView imageView, int errorImageId) {
        // Starts a new thread per call; try-with-resources closes the stream before the UI update
        // is posted.
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                // decodeStream returns null for data it cannot decode, which takes the same
                // fallback as a network error.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e(TAG, "loadImage: " + url + " " + e);
            }
            final Bitmap image = bitmap;
            // Views may only be changed on the UI thread, so the result is posted back through the
            // activity.
            activity.runOnUiThread(() -> {
                if (image != null) {
                    imageView.setImageBitmap(image);
                } else {
                    imageView.setImageResource(errorImageId);
                }
            });
        }).start();
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, to round to the nearest pixel: 70 dp at density 2.75 is
        // 192.5 + 0.5, giving 193 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
