/*
 * Reads the ordered list of advertiser and position configs from an ad space's /config JSON. An
 * error stops the reading but keeps the configs already read. A reply whose second entry lacks
 * "posId" yields just the first entry, and a missing or malformed reply yields an empty list.
 */
package com.selnevik.liby.config.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdSpaceConfig {

    /** The configs read from an ad space's /config reply, in its order: none without a reply. */
    public static List<AdConfig> parse(final String json) {
        final List<AdConfig> configs = new ArrayList<>();
        try {
            final JSONArray array = new JSONObject(json).getJSONArray("adConfigs");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject config = array.getJSONObject(i);
                // Both keys are required; an entry without a numeric "adv" or a string "posId"
                // throws and ends the list there.
                configs.add(new AdConfig(config.getInt("adv"), config.getString("posId")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configs;
    }

    public static class AdConfig {
        private final int adv;
        private final String posId;

        public AdConfig(final int adv, final String posId) {
            this.adv = adv;
            this.posId = posId;
        }

        public int getAdv() {
            return adv;
        }

        public String getPosId() {
            return posId;
        }
    }
}
