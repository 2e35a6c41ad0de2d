/*
 * Resolves service credentials, endpoints and Azure regions, mostly by reading named entries
 * through KeyManager. When settings report iflytek Microsoft mode, the Azure getters first parse a
 * decrypted JSON list of typed, regional key items. They pick an item by exact region, then by a
 * region-family fallback order, then take the first item of the right type. Without that mode, or
 * when the list has nothing suitable, they fall back to legacy per-region entries chosen from the
 * Microsoft server node setting or the detected location. The class keeps no state of its own:
 * every call reads settings and decrypts keys again, so consecutive calls can differ if settings
 * change in between.
 */
package com.selviro.ai.constant;

import android.util.Log;

import com.selviro.ai.data.AzureApiKeyConfig;
import com.selviro.ai.data.AzureApiKeyItem;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.manager.ServiceLocationManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Key {
    private static final String TAG = "Key";

    static {
        // Runs when the class is first initialized, so every member of Key, including the plain
        // KeyManager getters, depends on this library loading.
        System.loadLibrary("key_jni");
    }

    public native static String getServiceKey();

    public native static String getKeyAppId();

    public native static String getKeyAppSecret();

    /**
     * Abroad this uses the "_oversea_new" entry, at home the plain domestic entry; that domestic
     * entry is shared with the Old variant further down.
     */
    public static String getIflyAppId(boolean isOversea) {
        String keyType = isOversea ? "ifly_app_id_oversea_new" : "ifly_app_id";
        return KeyManager.getInstance().getDecryptedKey(keyType);
    }

    public static String getIflyApiSecret(boolean isOversea) {
        String keyType = isOversea ? "ifly_api_secret_oversea_new" : "ifly_api_secret";
        return KeyManager.getInstance().getDecryptedKey(keyType);
    }

    public static String getIflyApiKey(boolean isOversea) {
        String keyType = isOversea ? "ifly_api_key_oversea_new" : "ifly_api_key";
        return KeyManager.getInstance().getDecryptedKey(keyType);
    }

    /**
     * At home this reads the same entry as the non-Old getter; only the oversea entry name
     * differs, since it lacks the "_new" suffix.
     */
    public static String getIflyAppIdOld(boolean isOversea) {
        String keyType = isOversea ? "ifly_app_id_oversea" : "ifly_app_id";
        return KeyManager.getInstance().getDecryptedKey(keyType);
    }

    public static String getIflyApiSecretOld(boolean isOversea) {
        String keyType = isOversea ? "ifly_api_secret_oversea" : "ifly_api_secret";
        return KeyManager.getInstance().getDecryptedKey(keyType);
    }

    public static String getIflyApiKeyOld(boolean isOversea) {
        String keyType = isOversea ? "ifly_api_key_oversea" : "ifly_api_key";
        return KeyManager.getInstance().getDecryptedKey(keyType);
    }

    public static String getIflyRtasrKey(boolean isOversea) {
        String keyType = isOversea ? "ifly_rtasr_key_oversea" : "ifly_rtasr_key";
        return KeyManager.getInstance().getDecryptedKey(keyType);
    }

    public static String getIflyRaasrKey(boolean isOversea) {
        String keyType = isOversea ? "ifly_raasr_key_oversea" : "ifly_raasr_key";
        return KeyManager.getInstance().getDecryptedKey(keyType);
    }

    /**
     * Uses the key of an "ai" item for the requested region or its fallbacks, so it is never
     * empty; outside that mode, or with no "ai" item, it returns the legacy "azure_api_key" entry.
     */
    public static String getChatGptAzureKey() {
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            AzureApiKeyItem aiItem = getIflytekAiItem(getRequestedAzureRegionEnum());
            if (aiItem != null) {
                return aiItem.getKey();
            }
        }

        return KeyManager.getInstance().getDecryptedKey("azure_api_key");
    }

    /**
     * Uses the same item choice as the key getter, but only when that item has an endpoint. An
     * item with a key and no endpoint therefore pairs its key with the default endpoint below.
     */
    public static String getChatGptAzureEndpoint() {
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            AzureApiKeyItem aiItem = getIflytekAiItem(getRequestedAzureRegionEnum());
            if (aiItem != null && !StringUtil.isNullOrEmpty(aiItem.getEndPoint())) {
                return aiItem.getEndPoint();
            }
        }

        return "https://ai-endpoint.example/";
    }

    /**
     * Same selection as the endpoint; items without a model fall back to the default model name.
     */
    public static String getChatGptAzureModel() {
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            AzureApiKeyItem aiItem = getIflytekAiItem(getRequestedAzureRegionEnum());
            if (aiItem != null && !StringUtil.isNullOrEmpty(aiItem.getModel())) {
                return aiItem.getModel();
            }
        }

        return "gpt-4o-mini";
    }

    /**
     * In iflytek mode the order is: first "mt" item, then the legacy "azure_api_key" entry, then
     * the general speech key. Outside that mode the general speech key is returned directly.
     */
    public static String getAzureTranslationApiKey() {
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            AzureApiKeyItem mtItem = getIflytekFirstItem("mt");
            if (mtItem != null) {
                LogUtil.debug(TAG, "use ifly ms key mt");
                return mtItem.getKey();
            }

            // 兼容旧的翻译资源
            String translationApiKey = KeyManager.getInstance().getDecryptedKey("azure_api_key");
            if (!StringUtil.isNullOrEmpty(translationApiKey)) {
                return translationApiKey;
            }
        }

        return getAzureApiKey();
    }

    public static String getAzureTranslationRegion() {
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            AzureApiKeyItem mtItem = getIflytekFirstItem("mt");
            // A regional "mt" item supplies its own region; a global one is treated like no item
            // at all.
            if (mtItem != null && !isGlobalRegion(mtItem.getRegion())) {
                return mtItem.getRegion();
            }

            // 兼容旧的翻译资源
            return "";
        }

        return getAzureRegion();
    }

    /**
     * Always the east-US legacy entry, whatever the mode or server node.
     */
    public static String getAzureRealtimeApiKey() {
        return KeyManager.getInstance().getDecryptedKey("azure_api_key_east_us");
    }

    public static String getAzureApiKey() {
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            // The speech item for the resolved region; because the lookup ends with any speech
            // item, this is empty only when the list holds no speech item with a key.
            String iflyApiKey = getIflytekAzureApiKey(getAzureRegionEnum());
            if (!StringUtil.isNullOrEmpty(iflyApiKey)) {
                return iflyApiKey;
            }

            LogUtil.warn(TAG, "ifly Azure key list has no key for region, use legacy key");
        }

        // Node 0 means automatic: the node is then derived from the location's country code.
        int microsoftServerNode = SettingsManager.getInstance().getMsServerNode();

        boolean isAuto = microsoftServerNode == 0;
        String countryCode = ServiceLocationManager.getInstance().getCountryCode();
        if (isAuto) {
            microsoftServerNode = ServiceLocationManager.resolveMicrosoftServerNode(countryCode);
        }

        // Default entry, used for node values outside 1 to 7 and for an automatic node 1 outside
        // the east-US country set.
        String keyName = "azure_api_key2";

        if (microsoftServerNode == 1) {
            // A node 1 chosen by hand always gives east US; an automatic node 1 gives east US only
            // for countries in that set. Example: automatic node 1 for a country outside it keeps
            // "azure_api_key2".
            if (!isAuto || ServiceLocationManager.isMicrosoftEastUsCountry(countryCode)) {
                // east us
                keyName = "azure_api_key_east_us";
            }
        } else if (microsoftServerNode == 2) {
            // west eu
            keyName = "azure_api_key_west_eu";
        } else if (microsoftServerNode == 3) {
            // east asia
            keyName = "azure_api_key_east_asia";
        } else if (microsoftServerNode == 4) {
            // southeast asia
            keyName = "azure_api_key_southeast_asia";
        } else if (microsoftServerNode == 5) {
            // brazil south
            keyName = "azure_api_key_brazil_south";
        } else if (microsoftServerNode == 6) {
            // uk south
            keyName = "azure_api_key_uk_south";
        } else if (microsoftServerNode == 7) {
            // uae north
            keyName = "azure_api_key_uae_north";
        }

        return KeyManager.getInstance().getDecryptedKey(keyName);
    }

    public static String getAzureRegion() {
        AzureRegion azureRegion = getAzureRegionEnum();
        LogUtil.info(TAG, "Azure region: " + azureRegion.getValue());
        return azureRegion.getValue();
    }

    public static AzureRegion getAzureRegionEnum() {
        AzureRegion region = getRequestedAzureRegionEnum();
        // In iflytek mode, unless the effective node is 99, the region is taken from whichever
        // speech item the fallback search picked. It can therefore differ from the requested
        // region when no item matches that region exactly.
        if (SettingsManager.getInstance().isIflytekMicrosoftMode() && SettingsManager.getInstance().getEffectiveMsServerNode() != 99) {
            AzureApiKeyItem speechItem = getIflytekSpeechItem(region);
            // Items whose region string does not map to an AzureRegion leave the requested region
            // in place.
            AzureRegion responseRegion = speechItem == null ? null : AzureRegion.fromValue(speechItem.getRegion());
            if (responseRegion != null) {
                return responseRegion;
            }
        }

        return region;
    }

    /**
     * Gives the region implied by settings alone, with no key list involved; node 0 takes the
     * location manager's node instead of resolving it from the country code.
     */
    private static AzureRegion getRequestedAzureRegionEnum() {
        int microsoftServerNode = SettingsManager.getInstance().getMsServerNode();
        if (microsoftServerNode == 0) {
            microsoftServerNode = ServiceLocationManager.getInstance().getMicrosoftServerNode();
        }

        return getAzureRegion(microsoftServerNode);
    }

    /**
     * Lists the distinct regions of speech items that have keys, in the order they first appear in
     * the key list. Unknown region strings are skipped, and the returned copy cannot be modified.
     */
    public static List<AzureRegion> getIflytekAzureRegions() {
        Set<AzureRegion> regions = new LinkedHashSet<>();
        for (AzureApiKeyItem item : getIflytekItems()) {
            if (isType(item, "speech") && !StringUtil.isNullOrEmpty(item.getKey())) {
                AzureRegion region = AzureRegion.fromValue(item.getRegion());
                if (region != null) {
                    regions.add(region);
                }
            }
        }

        return List.copyOf(regions);
    }

    public static String getAzureFastTranscriptionApiKey() {
        return getAzureFastTranscriptionApiKey(getAzureFastTranscriptionRegion());
    }

    /**
     * The region string may not map to an AzureRegion, in which case null is passed on to both the
     * item lookup and the legacy router.
     */
    public static String getAzureFastTranscriptionApiKey(String region) {
        AzureRegion azureRegion = AzureRegion.fromValue(region);
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            AzureApiKeyItem item = getIflytekFastTranscriptionItem(azureRegion);
            if (item != null) {
                return item.getKey();
            }
        }

        AzureRegion fallbackRegion = AzureFastTranscriptionRouter.resolveLegacyRegion(azureRegion);
        // The legacy fallback recognizes only three regions by name; any other result, null
        // included, uses the east-US entry.
        String keyName = fallbackRegion == AzureRegion.WESTEUROPE ? "azure_api_key_west_eu" : fallbackRegion == AzureRegion.SOUTHEASTASIA ? "azure_api_key_southeast_asia" : fallbackRegion == AzureRegion.BRAZILSOUTH ? "azure_api_key_brazil_south" : "azure_api_key_east_us";
        return KeyManager.getInstance().getDecryptedKey(keyName);
    }

    public static String getAzureFastTranscriptionRegion() {
        AzureRegion requestedRegion = getRequestedAzureRegionEnum();
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            AzureApiKeyItem item = getIflytekFastTranscriptionItem(requestedRegion);
            if (item != null) {
                // The item came from a map keyed by already-parsed regions, so its region string
                // maps to an AzureRegion again here.
                return AzureRegion.fromValue(item.getRegion()).getValue();
            }

            LogUtil.warn(TAG, "ifly Azure key list has no fast transcription resource, use legacy resource");
        }

        return AzureFastTranscriptionRouter.resolveLegacyRegion(requestedRegion).getValue();
    }

    /**
     * Builds one entry per region, keeping the first speech item with a key in list order, and
     * lets the router pick among the regions present. EnumMap.get returns null when the router
     * gives null or a region with no entry.
     */
    private static AzureApiKeyItem getIflytekFastTranscriptionItem(AzureRegion requestedRegion) {
        Map<AzureRegion, AzureApiKeyItem> speechItems = new EnumMap<>(AzureRegion.class);
        for (AzureApiKeyItem item : getIflytekItems()) {
            if (isType(item, "speech") && !StringUtil.isNullOrEmpty(item.getKey())) {
                AzureRegion region = AzureRegion.fromValue(item.getRegion());
                if (region != null) {
                    speechItems.putIfAbsent(region, item);
                }
            }
        }

        return speechItems.get(AzureFastTranscriptionRouter.resolveRegion(requestedRegion, speechItems.keySet()));
    }

    /**
     * The node enum mapping is tried first; the chain below is used only when it has no region for
     * the node, and any unmatched node, 1 included, then gives EASTUS2.
     */
    private static AzureRegion getAzureRegion(int microsoftServerNode) {
        AzureRegion azureRegion = AzureRegion.fromNodeValue(microsoftServerNode);
        if (azureRegion != null) {
            return azureRegion;
        }

        if (microsoftServerNode == 2) {
            return AzureRegion.WESTEUROPE;    // west eu
        } else if (microsoftServerNode == 3) {
            return AzureRegion.EASTASIA;    // east asia
        } else if (microsoftServerNode == 4) {
            return AzureRegion.SOUTHEASTASIA;    // southeast asia
        } else if (microsoftServerNode == 5) {
            return AzureRegion.BRAZILSOUTH;    // brazil south
        } else if (microsoftServerNode == 6) {
            return AzureRegion.UKSOUTH;    // uk south
        } else if (microsoftServerNode == 7) {
            return AzureRegion.UAENORTH;    // uae north
        } else {
            return AzureRegion.EASTUS2;    // east us 2
        }
    }

    private static String getIflytekAzureApiKey(AzureRegion region) {
        AzureApiKeyItem item = getIflytekSpeechItem(region);
        return item == null ? null : item.getKey();
    }

    /**
     * Search order: exact region, then each fallback region in order, then the first speech item
     * with a key anywhere in the list. So null is returned only when no speech item has a key.
     */
    private static AzureApiKeyItem getIflytekSpeechItem(AzureRegion requestedRegion) {
        AzureApiKeyItem item = getIflytekItem("speech", requestedRegion);
        if (item != null) {
            return item;
        }

        for (AzureRegion region : speechFallbackRegions(requestedRegion)) {
            item = getIflytekItem("speech", region);
            if (item != null) {
                return item;
            }
        }

        return getIflytekFirstItem("speech");
    }

    /**
     * Same search as for speech items, with the speech fallback order applied to "ai" items.
     */
    private static AzureApiKeyItem getIflytekAiItem(AzureRegion requestedRegion) {
        AzureApiKeyItem item = getIflytekItem("ai", requestedRegion);
        if (item != null) {
            return item;
        }

        for (AzureRegion region : speechFallbackRegions(requestedRegion)) {
            item = getIflytekItem("ai", region);
            if (item != null) {
                return item;
            }
        }

        return getIflytekFirstItem("ai");
    }

    /**
     * A null region matches nothing. Items must also have the type, a region that maps to this
     * exact enum constant, and a non-empty key; the first such item in list order wins.
     */
    private static AzureApiKeyItem getIflytekItem(String type, AzureRegion region) {
        if (region == null) {
            return null;
        }

        for (AzureApiKeyItem item : getIflytekItems()) {
            if (item != null && isType(item, type) && region == AzureRegion.fromValue(item.getRegion()) && !StringUtil.isNullOrEmpty(item.getKey())) {
                return item;
            }
        }

        return null;
    }

    private static AzureApiKeyItem getIflytekFirstItem(String type) {
        for (AzureApiKeyItem item : getIflytekItems()) {
            if (item != null && isType(item, type) && !StringUtil.isNullOrEmpty(item.getKey())) {
                return item;
            }
        }

        return null;
    }

    /**
     * Each call decrypts and parses the list again. A missing, empty or unparsable list, or one
     * without keys, yields an empty list, so every Azure getter then falls through to its legacy
     * entry.
     */
    private static List<AzureApiKeyItem> getIflytekItems() {
        String keyJson = KeyManager.getInstance().getDecryptedKey("ifly_azure_api_key_list");
        if (StringUtil.isNullOrEmpty(keyJson)) {
            return Collections.emptyList();
        }

        try {
            // &quot; entities are turned back into plain quotes before parsing.
            AzureApiKeyConfig config = GsonUtil.fromJson(keyJson.replace("&quot;", "\""), AzureApiKeyConfig.class);
            // The returned list is the parsed one itself, and entries in it may be null; the
            // lookups above skip null items.
            return config == null || config.getKeys() == null ? Collections.emptyList() : config.getKeys();
        } catch (RuntimeException e) {
            LogUtil.warn(TAG, "parse ifly Azure key list failed: " + Log.getStackTraceString(e));
            return Collections.emptyList();
        }
    }

    /**
     * Builds an ordered region list from substrings of the requested region's value; the first
     * matching branch wins. Then EASTUS2, SOUTHEASTASIA and WESTEUROPE are appended if not already
     * present. A null region yields only EASTUS2.
     */
    private static List<AzureRegion> speechFallbackRegions(AzureRegion requestedRegion) {
        List<AzureRegion> fallbacks = new ArrayList<>();
        if (requestedRegion == null) {
            fallbacks.add(AzureRegion.EASTUS2);
            return fallbacks;
        }

        String value = requestedRegion.getValue();
        if (value.contains("asia") || value.contains("japan") || value.contains("korea")) {
            addIfAbsent(fallbacks, AzureRegion.EASTASIA);
            addIfAbsent(fallbacks, AzureRegion.SOUTHEASTASIA);
            addIfAbsent(fallbacks, AzureRegion.JAPANEAST);
            addIfAbsent(fallbacks, AzureRegion.JAPANWEST);
            addIfAbsent(fallbacks, AzureRegion.KOREACENTRAL);
        } else if (value.contains("europe") || value.contains("uk") || value.contains("germany") || value.contains("france") || value.contains("italy") || value.contains("switzerland") || value.contains("sweden") || value.contains("norway") || value.contains("poland")) {
            addIfAbsent(fallbacks, AzureRegion.WESTEUROPE);
            addIfAbsent(fallbacks, AzureRegion.POLANDCENTRAL);
            addIfAbsent(fallbacks, AzureRegion.NORTHEUROPE);
            addIfAbsent(fallbacks, AzureRegion.SWEDENCENTRAL);
            addIfAbsent(fallbacks, AzureRegion.UKSOUTH);
        } else if (value.contains("canada")) {
            addIfAbsent(fallbacks, AzureRegion.CANADACENTRAL);
            addIfAbsent(fallbacks, AzureRegion.CANADAEAST);
            addIfAbsent(fallbacks, AzureRegion.EASTUS2);
            addIfAbsent(fallbacks, AzureRegion.EASTUS);
        } else if (value.contains("brazil")) {
            addIfAbsent(fallbacks, AzureRegion.BRAZILSOUTH);
            addIfAbsent(fallbacks, AzureRegion.SOUTHCENTRALUS);
        } else if (value.contains("us") && !value.contains("australia")) {
            addIfAbsent(fallbacks, AzureRegion.EASTUS2);
            addIfAbsent(fallbacks, AzureRegion.EASTUS);
            addIfAbsent(fallbacks, AzureRegion.CENTRALUS);
            addIfAbsent(fallbacks, AzureRegion.WESTUS3);
        } else if (value.contains("uae") || value.contains("qatar")) {
            addIfAbsent(fallbacks, AzureRegion.UAENORTH);
            addIfAbsent(fallbacks, AzureRegion.QATARCENTRAL);
            addIfAbsent(fallbacks, AzureRegion.SOUTHEASTASIA);
        } else if (value.contains("southafrica")) {
            addIfAbsent(fallbacks, AzureRegion.SOUTHAFRICANORTH);
            addIfAbsent(fallbacks, AzureRegion.UAENORTH);
        } else if (value.contains("australia") || value.contains("india")) {
            addIfAbsent(fallbacks, AzureRegion.AUSTRALIAEAST);
            addIfAbsent(fallbacks, AzureRegion.CENTRALINDIA);
            addIfAbsent(fallbacks, AzureRegion.SOUTHEASTASIA);
        }

        // This shared tail is appended after every branch, and also when no branch matched.
        // Example: a value matching no branch ends up with EASTUS2, SOUTHEASTASIA, WESTEUROPE.
        addIfAbsent(fallbacks, AzureRegion.EASTUS2);
        addIfAbsent(fallbacks, AzureRegion.SOUTHEASTASIA);
        addIfAbsent(fallbacks, AzureRegion.WESTEUROPE);
        return fallbacks;
    }

    /**
     * Keeps the list free of duplicates while preserving the order of first insertion.
     */
    private static void addIfAbsent(List<AzureRegion> fallbacks, AzureRegion region) {
        if (!fallbacks.contains(region)) {
            fallbacks.add(region);
        }
    }

    /**
     * Null, blank, "global" and "gobal", ignoring case and surrounding spaces, all count as
     * global.
     */
    private static boolean isGlobalRegion(String region) {
        if (region == null) {
            return true;
        }

        String normalizedRegion = region.trim().toLowerCase(Locale.ROOT);
        return normalizedRegion.isEmpty() || "global".equals(normalizedRegion) || "gobal".equals(normalizedRegion);
    }

    private static boolean isType(AzureApiKeyItem item, String expectedType) {
        // Items with no type count as "speech" only; otherwise types are compared ignoring case.
        // Example: an untyped item matches "speech" but never "mt" or "ai".
        return item != null && (StringUtil.isNullOrEmpty(item.getType()) ? "speech".equals(expectedType) : expectedType.equalsIgnoreCase(item.getType()));
    }

    public static String getLicenseApiSecret() {
        return KeyManager.getInstance().getDecryptedKey("ys_license_api_secret");
    }

    public static String getIflySolTenantId() {
        return KeyManager.getInstance().getDecryptedKey("ifly_sol_tenant_id");
    }

    public static String getIflySolApiKey() {
        return KeyManager.getInstance().getDecryptedKey("ifly_sol_api_key");
    }

    public static String getASTAppId(boolean isOversea) {
        return KeyManager.getInstance().getDecryptedKey("ifly_ast_app_id_oversea");
    }

    public static String getASTAccessKey(boolean isOversea) {
        return KeyManager.getInstance().getDecryptedKey("ifly_ast_access_key_oversea");
    }

    public static String getASTAccessSecret(boolean isOversea) {
        return KeyManager.getInstance().getDecryptedKey("ifly_ast_access_secret_oversea");
    }

    /**
     * These no-argument overloads read the oversea flag from settings on every call.
     */
    public static String getIflyAppId() {
        return getIflyAppId(SettingsManager.getInstance().isOversea());
    }

    public static String getIflyApiSecret() {
        return getIflyApiSecret(SettingsManager.getInstance().isOversea());
    }

    public static String getIflyApiKey() {
        return getIflyApiKey(SettingsManager.getInstance().isOversea());
    }

    public static String getIflyRtasrKey() {
        return getIflyRtasrKey(SettingsManager.getInstance().isOversea());
    }

    public static String getIflyRaasrKey() {
        return getIflyRaasrKey(SettingsManager.getInstance().isOversea());
    }

    public static String getASTAppId() {
        return getASTAppId(SettingsManager.getInstance().isOversea());
    }

    public static String getASTAccessKey() {
        return getASTAccessKey(SettingsManager.getInstance().isOversea());
    }

    public static String getASTAccessSecret() {
        return getASTAccessSecret(SettingsManager.getInstance().isOversea());
    }

    /**
     * The entry is chosen by the iflytek Microsoft mode flag alone, read anew on each call.
     */
    public static String getUsagePayApiKey() {
        boolean isIfly = SettingsManager.getInstance().isIflytekMicrosoftMode();
        String keyType = isIfly ? "usage_pay_api_key_ifly" : "usage_pay_api_key";
        return KeyManager.getInstance().getDecryptedKey(keyType);
    }
}
