/*
 * Each page takes two arguments: "url" names the folder and "screen" the file, both under the
 * market address from settings. onCreateView starts loadCatalogue, which downloads the file on a
 * new thread and posts the text, or null on any failure, to the main thread. showCatalogue then
 * parses the text into entries and sets a new grid adapter. The adapter and the click listener
 * share entries, so a tap at position i uses the object drawn at i. Picasso lives as long as the
 * fragment instance and is shut down in onDestroy.
 */
package com.calroro.computerlauncher2.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.util.SettingsHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One market page: reads the catalogue <market address>/<url>/<screen>.json (a JSON array of
 * {"name", "pkg", "icon"}, icon relative to the market address) in the background and shows each
 * entry's icon and name. A tap opens the store page; on the themes page an installed theme is
 * applied instead.
 */
public class MarketFragment extends Fragment {
    private Picasso picasso;
    /**
     * Changed only on the main thread, in showCatalogue; the download thread never touches it.
     */
    private final ArrayList<JSONObject> entries = new ArrayList<>();
    private GridView gridView;
    private TextView tv_error;
    /**
     * Set in onCreateView and read later by the icon loader and the click handler; screen also
     * decides whether a tap can apply a theme.
     */
    private String address, screen;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, container, false);
        gridView = view.findViewById(R.id.gv_market);
        tv_error = view.findViewById(R.id.tv_market_error);
        address = SettingsHelper.getMarketAddress(requireContext());
        screen = requireArguments().getString("screen");
        // Kept when the view is recreated for the same fragment; only onDestroy shuts it down.
        if (picasso == null) picasso = new Picasso.Builder(requireContext()).build();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // optString returns "" when an entry has no "pkg", and that empty string is what
                // onEntryClick receives.
                onEntryClick(entries.get(position).optString("pkg"));
            }
        });
        // For example, address A, url "u" and screen "s" give A/u/s.json.
        loadCatalogue(address + "/" + requireArguments().getString("url") + "/" + screen + ".json");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (picasso != null) picasso.shutdown();
    }

    private void loadCatalogue(final String url) {
        // Bound to the main looper, so the posted Runnable runs on the UI thread even though it is
        // posted from the worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // The 5 second limits apply to connecting and to each read; a timeout throws,
                    // lands in the catch and leaves json null.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        // The body is decoded as UTF-8 whatever charset the response declares.
                        json = out.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // Any failure only logs, including an HTTP error status, which makes
                    // getInputStream throw. The UI thread is still called, with null.
                    Log.w("MarketFragment", "catalogue not loaded: " + e);
                }
                // A final copy, so the anonymous Runnable can capture it.
                final String result = json;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCatalogue(result);
                    }
                });
            }
        }).start();
    }

    private void showCatalogue(String json) {
        // The fragment may have been detached during the download; with no context the result is
        // dropped.
        if (getContext() == null) return;
        // Cleared first so a repeated load doesn't append duplicates. If parsing stops part-way,
        // entries keeps the objects read before the bad element.
        entries.clear();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) entries.add(array.getJSONObject(i));
        } catch (Exception e) {
            // No answer or no JSON array: the page says so.
            tv_error.setVisibility(View.VISIBLE);
        }
        // A new adapter is set on each load. The layout id 0 is never used, because getView
        // inflates market_grid_item itself.
        gridView.setAdapter(new ArrayAdapter<JSONObject>(getContext(), 0, entries) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.market_grid_item, parent, false);
                }
                JSONObject entry = entries.get(position);
                ((TextView) convertView.findViewById(R.id.tv_market_name)).setText(entry.optString("name"));
                String icon = entry.optString("icon");
                if (!icon.isEmpty()) {
                    // An icon starting with "http" is used as given, which also covers "https";
                    // any other value is taken as relative to the market address.
                    picasso.load(icon.startsWith("http") ? icon : address + "/" + icon)
                            .into((ImageView) convertView.findViewById(R.id.iv_market_icon));
                }
                return convertView;
            }
        });
    }

    private void onEntryClick(String pkg) {
        Context context = requireContext();
        // Only on the themeMarket page and only for an installed package, a tap stores that
        // package as the icon pack and flags a grid refresh instead of opening the store.
        if ("themeMarket".equals(screen) && isInstalled(context, pkg)) {
            SettingsHelper.setPkgName(context, pkg);
            SettingsHelper.setRefreshGrid(context, true);
            Toast.makeText(context, "Theme applied", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Otherwise the store details page for pkg opens; if no app handles market: URIs, the
            // toast below shows instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No store app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; flags 0
     * asks for no extra details.
     */
    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
