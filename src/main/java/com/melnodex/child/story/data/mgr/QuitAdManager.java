/*
 * Keeps a list of promotional items, each a picture URL and a package name, and picks one to show.
 * Showing needs both AppConfig.AD_ENABLE and the enable flag from the latest config. applyConfig
 * records the flag, loads the cached list from preferences once, and compares the incoming
 * signature with the cached one. pickRandomItem then chooses at random, preferring packages that
 * are not installed.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.base.utils.PackageUtils;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser.ItemParser;
import com.melnodex.child.story.data.parser.JsonListParser;
import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitAdManager {
    /**
     * Inner (non-static) class, so each item is tied to the manager instance.
     */
    public class QuitAdItem {
        public String picUrl;
        public String pkgName;
    }

    private static QuitAdManager instance = new QuitAdManager();
    private boolean enabled = false;
    private DuoList<QuitAdItem> items = new DuoList<QuitAdItem>();
    private String adListPrefKey = "key_sp_quit_ad_list";
    /**
     * Signature of the list held in items, taken from its "sig" field; it is compared with each
     * new config's "sig".
     */
    private String signature = "";
    private boolean loaded = false;
    /**
     * Set once a config arrives whose signature differs from the cached list's; nothing in this
     * class clears it.
     */
    private boolean changed = false;

    private boolean isAdEnabled() {
        if (AppConfig.AD_ENABLE && enabled) {
            return true;
        }

        return false;
    }

    /**
     * Writes the JSON back to preferences and appends to items rather than replacing them; the
     * loaded guard in loadFromPrefs keeps the append to one time.
     */
    private void parseAdList(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        PreferenceUtils.putString(adListPrefKey, jsonObject.toString());
        signature = JsonUtils.optString(jsonObject, "sig", "");

        items.addAll(JsonListParser.parseList(jsonObject, "list",
                new ItemParser<QuitAdItem>() {

                    @Override
                    public QuitAdItem parse(JSONObject jsonObject) throws JSONException {
                        if (jsonObject == null)
                            return null;

                        QuitAdItem item = new QuitAdItem();
                        item.picUrl = JsonUtils.optString(jsonObject, "pic", "");
                        item.pkgName = JsonUtils.optString(jsonObject, "pkg", "");
                        // Entries that lack either a picture or a package name are rejected,
                        // because both are needed to display and check the item.
                        if (StringUtils.isEmpty(item.picUrl) || StringUtils.isEmpty(item.pkgName)) {
                            return null;
                        }
                        return item;
                    }

                    @Override
                    public JSONObject serialize(QuitAdItem item) {
                        return null;
                    }

                }));
    }

    public static QuitAdManager getInstance() {
        return instance;
    }

    /**
     * Runs at most once per process, even when the saved value is empty or fails to parse.
     */
    private void loadFromPrefs() {
        if (loaded)
            return;

        loaded = true;
        String prefConfig = PreferenceUtils.getString2(adListPrefKey);

        if (!StringUtils.isEmpty(prefConfig)) {
            try {
                JSONObject obj = new JSONObject(prefConfig);
                parseAdList(obj);
            } catch (Exception e) {

            }
        }
    }

    /**
     * A null config or a disabled state returns early and leaves the cached list unread.
     */
    public void applyConfig(JSONObject jsonObject, boolean fromCache) {
        if (jsonObject == null)
            return;

        // Ads need both the global AppConfig switch and this config's enable flag set to 1.
        enabled = (1 == JsonUtils.optInt(jsonObject, "enable", 0));
        if (!isAdEnabled()) {
            return;
        }

        String sig = JsonUtils.optString(jsonObject, "sig", "");

        loadFromPrefs();
        // A matching signature means the cached list is current, so nothing is marked as changed.
        if (sig.equals(signature))
            return;

        if (changed)
            return;

        changed = true;
    }


    public QuitAdItem pickRandomItem() {
        if (!isAdEnabled()) {
            return null;
        }

        if (items == null || items.size() == 0)
            return null;

        // 优先选择未安装的应用
        DuoList<QuitAdItem> l = new DuoList<QuitAdItem>();
        // Skips null entries and items whose package is installed. For example, if two of three
        // packages are not installed, (int)(2 * Math.random()) picks index 0 or 1 among those two.
        for (QuitAdItem item : items) {
            if (item == null)
                continue;
            if (!StringUtils.isEmpty(item.pkgName)
                    && !PackageUtils.isInstalled(App.getContext(), item.pkgName)) {
                l.add(item);
            }
        }

        if (l.size() > 0) {
            int randomIdx = (int) (l.size() * Math.random());
            return l.get(randomIdx);
        }

        // When every package is installed, the pick falls back to the whole list.
        int randomIdx = (int) (items.size() * Math.random());
        return items.get(randomIdx);
    }
}
