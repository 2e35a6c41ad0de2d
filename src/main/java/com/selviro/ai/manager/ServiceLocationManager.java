/*
 * Resolves a two-letter country code for the device and maps it to server type and server node
 * values. refresh() answers from the country already resolved for the active session, or from a
 * three-minute cache while no VPN is up. Otherwise it starts one asynchronous IP-location request
 * through OriginalSoundApi, and callers that arrive meanwhile only queue their callbacks.
 * finishQuery() stores the result, caches it only after a successful lookup made without a VPN,
 * and uses the system locale's country on any failure. The static resolve methods check ordered
 * country sets, and the first matching set decides the value.
 */
package com.selviro.ai.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;

import com.selviro.ai.api.OriginalSoundApi;
import com.selviro.ai.constant.AzureRegion;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.IpLocationInfo;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceLocationManager {

    private static final String TAG = "ServiceLocationManager";
    /**
     * Three minutes, 3 * 60 * 1000 = 180000 ms, measured against SystemClock.elapsedRealtime(), so
     * changes to the wall clock do not affect expiry.
     */
    private static final long CACHE_DURATION_MS = 3 * 60 * 1000;

    /**
     * Holder idiom: INSTANCE is built when getInstance() first touches this class, and the JVM's
     * class initialisation makes that creation thread-safe without locking.
     */
    private static final class Singleton {
        private static final ServiceLocationManager INSTANCE = new ServiceLocationManager();
    }

    /**
     * The country sets are ordered groups, not a partition: each resolve method checks them in a
     * fixed order, so moving a code between sets or reordering checks changes the result.
     */
    private static final Set<String> IFLY_MEXICO_COUNTRIES = countrySet("US", "CA", "MX", "GT", "BZ", "SV", "HN", "NI", "CR", "PA", "BS", "CU", "JM", "HT", "DO");
    private static final Set<String> IFLY_BRAZIL_COUNTRIES = countrySet("BR", "AR", "CL", "PY", "CO", "VE", "GY", "SR", "EC", "PE", "BO", "UY");
    private static final Set<String> IFLY_MIDDLE_EAST_COUNTRIES = countrySet("SA", "IR", "IQ", "KW", "AE", "OM", "QA", "BH", "IL", "JO", "SY", "LB", "PS", "YE", "CY", "TR", "EG", "LY", "TN", "DZ", "MA", "SD");
    private static final Set<String> IFLY_IRELAND_COUNTRIES = countrySet("GB", "IE", "FR", "DE", "NL", "BE", "LU", "ES", "PT", "IT", "CH", "AT", "SE", "NO", "DK", "FI", "IS", "PL", "CZ", "HU", "RO", "GR", "EE", "LV", "LT");

    private static final Set<String> MS_EAST_ASIA_COUNTRIES = countrySet("CN", "TW", "HK", "MO", "JP", "KR", "KP", "MN");
    private static final Set<String> MS_SOUTHEAST_ASIA_COUNTRIES = countrySet("VN", "TH", "ID", "SG", "MY", "PH", "IN", "AU", "NZ", "MM", "KH", "LA", "BN", "LK", "BD", "NP", "PK");
    private static final Set<String> MS_UK_SOUTH_COUNTRIES = countrySet("GB", "IE");
    private static final Set<String> MS_EAST_US_COUNTRIES = countrySet("US", "CA", "MX", "AR", "CL", "CO", "PE", "VE");
    private static final Set<String> MS_WEST_EUROPE_COUNTRIES = countrySet(
            "FR", "DE", "NL", "BE", "LU", "AT", "CH", "IT", "ES", "PT", "GR", "MT", "CY", "SE", "DK", "FI",
            "NO", "IS", "RU", "PL", "CZ", "SK", "HU", "RO", "BG", "UA", "BY", "MD", "TR", "RS", "HR", "SI",
            "BA", "AL", "MK", "ME", "XK", "EE", "LV", "LT", "GE", "AM", "AZ"
    );
    private static final Set<String> MS_UAE_NORTH_COUNTRIES = countrySet("AE", "SA", "QA", "KW", "OM", "BH", "IL", "JO", "LB", "IQ", "IR", "SY", "YE", "EG");
    private static final Set<String> IFLY_MS_EAST_ASIA_COUNTRIES = countrySet("TW", "HK", "MO");
    private static final Set<String> IFLY_MS_JAPAN_EAST_COUNTRIES = countrySet("JP");
    private static final Set<String> IFLY_MS_KOREA_CENTRAL_COUNTRIES = countrySet("KR", "KP");
    private static final Set<String> IFLY_MS_JAPAN_WEST_COUNTRIES = countrySet("MN");
    private static final Set<String> IFLY_MS_SOUTHEAST_ASIA_COUNTRIES = countrySet("VN", "TH", "ID", "SG", "MY", "PH", "MM", "KH", "LA", "BN", "LK");
    private static final Set<String> IFLY_MS_CENTRAL_INDIA_COUNTRIES = countrySet("IN", "BD", "NP", "PK");
    private static final Set<String> IFLY_MS_AUSTRALIA_EAST_COUNTRIES = countrySet("AU", "NZ");
    private static final Set<String> IFLY_MS_EAST_US_2_COUNTRIES = countrySet("US");
    private static final Set<String> IFLY_MS_CANADA_CENTRAL_COUNTRIES = countrySet("CA");
    private static final Set<String> IFLY_MS_CENTRAL_US_COUNTRIES = countrySet("MX");
    private static final Set<String> IFLY_MS_SOUTH_CENTRAL_US_COUNTRIES = countrySet("GT", "BZ", "SV", "HN", "NI", "CR", "PA", "AR", "CL", "UY", "PY");
    private static final Set<String> IFLY_MS_EAST_US_COUNTRIES = countrySet("BS", "CU", "JM", "HT", "DO");
    private static final Set<String> IFLY_MS_UK_SOUTH_COUNTRIES = countrySet("GB");
    private static final Set<String> IFLY_MS_UK_WEST_COUNTRIES = countrySet("IE");
    private static final Set<String> IFLY_MS_FRANCE_CENTRAL_COUNTRIES = countrySet("FR");
    private static final Set<String> IFLY_MS_GERMANY_WEST_CENTRAL_COUNTRIES = countrySet("DE");
    private static final Set<String> IFLY_MS_ITALY_NORTH_COUNTRIES = countrySet("IT");
    private static final Set<String> IFLY_MS_SWITZERLAND_NORTH_COUNTRIES = countrySet("CH");
    private static final Set<String> IFLY_MS_SWITZERLAND_WEST_COUNTRIES = countrySet("AT");
    private static final Set<String> IFLY_MS_SWEDEN_CENTRAL_COUNTRIES = countrySet("SE", "FI");
    private static final Set<String> IFLY_MS_NORWAY_EAST_COUNTRIES = countrySet("NO");
    private static final Set<String> IFLY_MS_NORTH_EUROPE_COUNTRIES = countrySet("DK", "IS", "PL", "CZ", "SK", "HU", "RO", "BG", "UA", "BY", "MD", "EE", "LV", "LT", "RU", "GE", "AM", "AZ");
    private static final Set<String> IFLY_MS_WEST_EUROPE_COUNTRIES = countrySet("NL", "BE", "LU", "ES", "PT", "GR", "MT", "CY", "TR", "RS", "HR", "SI", "BA", "AL", "MK", "ME", "XK");
    private static final Set<String> IFLY_MS_BRAZIL_SOUTH_COUNTRIES = countrySet("BR");
    private static final Set<String> IFLY_MS_WEST_CENTRAL_US_COUNTRIES = countrySet("CO", "VE", "GY", "SR", "EC", "PE", "BO");
    private static final Set<String> IFLY_MS_UAE_NORTH_COUNTRIES = countrySet("AE", "SA", "IR", "IQ", "KW", "OM", "BH", "IL", "JO", "LB", "SY", "PS", "YE", "EG", "LY", "TN", "DZ", "MA", "SD");
    private static final Set<String> IFLY_MS_QATAR_CENTRAL_COUNTRIES = countrySet("QA");
    private static final Set<String> IFLY_MS_SOUTH_AFRICA_NORTH_COUNTRIES = countrySet("ZA");

    public static ServiceLocationManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * onResolved always receives a normalised code, which is either two upper-case letters or the
     * empty string when nothing usable was found.
     */
    public interface LocationCallback {
        void onResolved(String countryCode);
    }

    /**
     * Guards pendingCallbacks and every mutable field below except ipLocationInfo;
     * currentCountryCode is also volatile so getCountryCode() can read it without the lock.
     */
    private final Object lock = new Object();
    private final List<LocationCallback> pendingCallbacks = new ArrayList<>();

    private IpLocationInfo ipLocationInfo;
    private volatile String currentCountryCode;
    private String cachedCountryCode;
    private long lastSuccessfulQueryTimeMs;
    /**
     * Zero means no session; isResolvedForAiSession never matches zero, so a result stored for
     * session 0 is only ever reused through the cache.
     */
    private long resolvedAiSessionId = 0;
    /**
     * The session that the in-flight request will be credited to; finishQuery copies it to
     * resolvedAiSessionId and resets it.
     */
    private long queryingAiSessionId = 0;
    /**
     * Ensures at most one IP-location request is in flight; cleared only in finishQuery, which
     * every request path eventually calls.
     */
    private boolean queryInProgress;

    private ServiceLocationManager() {
    }

    public void refresh() {
        refresh(null);
    }

    /**
     * A non-null callback is invoked exactly once: at once when a result is ready, or later from
     * finishQuery when a request is started or already running.
     */
    public void refresh(LocationCallback callback) {
        Context context = ContextUtil.getAppContext();
        long nowMs = SystemClock.elapsedRealtime();
        // The VPN state and session id are read before taking the lock, because the connectivity
        // lookups can be slow.
        boolean vpnActive = isVpnActive(context);
        long aiSessionId = ActivityManager.getInstance().getActiveSessionId();

        String readyCountryCode = null;
        synchronized (lock) {
            // First choice: the country already resolved for this same non-zero session, which is
            // reused even when a VPN is active or the cache has expired.
            if (isResolvedForAiSession(aiSessionId)) {
                readyCountryCode = currentCountryCode;
            } else if (!vpnActive && isCacheValid(nowMs)) {
                // The cached result is skipped while a VPN is active
                currentCountryCode = cachedCountryCode;
                // Adopting the cached value also marks this session as resolved, so later calls in
                // the same session skip the cache check.
                resolvedAiSessionId = aiSessionId;
                readyCountryCode = currentCountryCode;
            } else {
                if (callback != null) {
                    pendingCallbacks.add(callback);
                }
                // A request is already running: the callback was queued above and will be notified
                // by finishQuery, so this call returns without starting a second request.
                if (queryInProgress) {
                    if (aiSessionId != 0) {
                        // The newest non-zero session replaces the earlier one, so the running
                        // query's result is credited to the session that asked last.
                        queryingAiSessionId = aiSessionId;
                    }
                    return;
                }
                queryInProgress = true;
                queryingAiSessionId = aiSessionId;
            }
        }

        // The settings update and the callback run outside the lock, so callback code cannot hold
        // up other threads waiting on it.
        if (readyCountryCode != null) {
            applyCurrentCountryCode();
            notifyCallback(callback, readyCountryCode);
            return;
        }

        LogUtil.info(TAG, "Query IP location, vpnActive=" + vpnActive);
        try {
            OriginalSoundApi.create().getUserIpAddress()
                    .enqueue(new Callback<CommonResponse<IpLocationInfo>>() {
                        @Override
                        public void onResponse(Call<CommonResponse<IpLocationInfo>> call,
                                               Response<CommonResponse<IpLocationInfo>> response) {
                            // A null code covers HTTP errors, an empty body, a non-zero error
                            // code, missing data and an unusable country value, all handled the
                            // same way below.
                            String countryCode = getCountryCode(response);
                            if (countryCode == null) {
                                LogUtil.warn(TAG, "IP location query failed, use system country");
                                // The system-locale fallback is never cached, so the next refresh
                                // after this one tries the network again.
                                finishQuery(getSystemCountryCode(), false);
                                return;
                            }
                            // The VPN state captured when refresh began decides caching: a
                            // location seen through a VPN is applied to the session but not stored
                            // in the cache.
                            finishQuery(countryCode, !vpnActive);
                        }

                        @Override
                        public void onFailure(Call<CommonResponse<IpLocationInfo>> call, Throwable t) {
                            LogUtil.warn(TAG, "IP location query error, use system country: " + t.getMessage());
                            finishQuery(getSystemCountryCode(), false);
                        }
                    });
        } catch (RuntimeException e) {
            LogUtil.warn(TAG, "Unable to start IP location query, use system country: " + e.getMessage());
            finishQuery(getSystemCountryCode(), false);
        }
    }

    public String getCountryCode() {
        String countryCode = currentCountryCode;
        // Only null falls back to the system locale; an empty string stored by finishQuery is
        // returned as it is.
        return countryCode == null ? getSystemCountryCode() : countryCode;
    }

    public int getIflyServerType() {
        return resolveIflyServerType(getCountryCode());
    }

    public int getMicrosoftServerNode() {
        return resolveMicrosoftServerNode(getCountryCode());
    }

    public String getIp() {
        // Filled only by a response with error code 0 and non-null data, so this is "" until such
        // a response has arrived.
        return ipLocationInfo == null ? "" : ipLocationInfo.getIp();
    }

    public static int resolveIflyServerType(String countryCode) {
        String countryCodeStr = normalizeCountryCode(countryCode);
        String systemCountryCodeStr = getSystemCountryCode();
        // Example: an IP resolving to "CN" on a device whose locale region is "HK" yields
        // SERVER_TYPE_SG, while the same IP with locale region "US" yields SERVER_TYPE_CHINA.
        if ("CN".equals(countryCodeStr) && ("HK".equals(systemCountryCodeStr) || "TW".equals(systemCountryCodeStr) || "MO".equals(systemCountryCodeStr))) {
            return Constant.SERVER_TYPE_SG;
        }
        if ("CN".equals(countryCodeStr)) {
            return Constant.SERVER_TYPE_CHINA;
        }
        if (IFLY_MEXICO_COUNTRIES.contains(countryCodeStr)) {
            return Constant.SERVER_TYPE_MEXICO;
        }
        if (IFLY_BRAZIL_COUNTRIES.contains(countryCodeStr)) {
            return Constant.SERVER_TYPE_BRAZIL;
        }
        if (IFLY_MIDDLE_EAST_COUNTRIES.contains(countryCodeStr)) {
            return Constant.SERVER_TYPE_RIYADH;
        }
        if (IFLY_IRELAND_COUNTRIES.contains(countryCodeStr)) {
            return Constant.SERVER_TYPE_IRELAND;
        }
        // Every code not listed above, including "" from a code that could not be normalised,
        // falls back here; for example "ZA" gives SERVER_TYPE_SG.
        return Constant.SERVER_TYPE_SG;
    }

    public static int resolveMicrosoftServerNode(String countryCode) {
        String country = normalizeCountryCode(countryCode);
        // This mode check comes before the CN/locale rule, so in that mode "CN" always maps to
        // SERVER_NODE_IFLYTEK_CHINA, whatever the locale.
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            return resolveIflytekMicrosoftServerNode(country);
        }
        String systemCountryCode = getSystemCountryCode();
        if ("CN".equals(country) && ("HK".equals(systemCountryCode) || "TW".equals(systemCountryCode) || "MO".equals(systemCountryCode))) {
            return Constant.SERVER_NODE_MS_EAST_ASIA;
        }
        if (MS_EAST_ASIA_COUNTRIES.contains(country)) {
            return Constant.SERVER_NODE_MS_EAST_ASIA;
        }
        if (MS_SOUTHEAST_ASIA_COUNTRIES.contains(country)) {
            return Constant.SERVER_NODE_MS_SOUTHEAST_ASIA;
        }
        if (MS_UK_SOUTH_COUNTRIES.contains(country)) {
            return Constant.SERVER_NODE_MS_UK_SOUTH;
        }
        // "BR" is matched on its own before MS_EAST_US_COUNTRIES, which holds several other South
        // American codes.
        if ("BR".equals(country)) {
            return Constant.SERVER_NODE_MS_BRAZIL_SOUTH;
        }
        if (MS_EAST_US_COUNTRIES.contains(country)) {
            return Constant.SERVER_NODE_MS_EAST_US;
        }
        if (MS_WEST_EUROPE_COUNTRIES.contains(country)) {
            return Constant.SERVER_NODE_MS_WEST_EU;
        }
        if (MS_UAE_NORTH_COUNTRIES.contains(country)) {
            return Constant.SERVER_NODE_MS_UAE_NORTH;
        }
        // Unlisted or empty codes use the East US node; for example "ZA" ends here, whereas the
        // mode-specific mapping gives it its own region.
        return Constant.SERVER_NODE_MS_EAST_US;
    }

    /**
     * Takes a code that is already normalised; each remaining set maps to one AzureRegion, and
     * unmatched or empty codes default to EASTUS2.
     */
    private static int resolveIflytekMicrosoftServerNode(String country) {
        if ("CN".equals(country)) {
            return Constant.SERVER_NODE_IFLYTEK_CHINA;
        }
        if (IFLY_MS_EAST_ASIA_COUNTRIES.contains(country)) {
            return AzureRegion.EASTASIA.toNodeValue();
        }
        if (IFLY_MS_JAPAN_EAST_COUNTRIES.contains(country)) {
            return AzureRegion.JAPANEAST.toNodeValue();
        }
        if (IFLY_MS_KOREA_CENTRAL_COUNTRIES.contains(country)) {
            return AzureRegion.KOREACENTRAL.toNodeValue();
        }
        if (IFLY_MS_JAPAN_WEST_COUNTRIES.contains(country)) {
            return AzureRegion.JAPANWEST.toNodeValue();
        }
        if (IFLY_MS_SOUTHEAST_ASIA_COUNTRIES.contains(country)) {
            return AzureRegion.SOUTHEASTASIA.toNodeValue();
        }
        if (IFLY_MS_CENTRAL_INDIA_COUNTRIES.contains(country)) {
            return AzureRegion.CENTRALINDIA.toNodeValue();
        }
        if (IFLY_MS_AUSTRALIA_EAST_COUNTRIES.contains(country)) {
            return AzureRegion.AUSTRALIAEAST.toNodeValue();
        }
        if (IFLY_MS_EAST_US_2_COUNTRIES.contains(country)) {
            return AzureRegion.EASTUS2.toNodeValue();
        }
        if (IFLY_MS_CANADA_CENTRAL_COUNTRIES.contains(country)) {
            return AzureRegion.CANADACENTRAL.toNodeValue();
        }
        if (IFLY_MS_CENTRAL_US_COUNTRIES.contains(country)) {
            return AzureRegion.CENTRALUS.toNodeValue();
        }
        if (IFLY_MS_SOUTH_CENTRAL_US_COUNTRIES.contains(country)) {
            return AzureRegion.SOUTHCENTRALUS.toNodeValue();
        }
        if (IFLY_MS_EAST_US_COUNTRIES.contains(country)) {
            return AzureRegion.EASTUS.toNodeValue();
        }
        if (IFLY_MS_UK_SOUTH_COUNTRIES.contains(country)) {
            return AzureRegion.UKSOUTH.toNodeValue();
        }
        if (IFLY_MS_UK_WEST_COUNTRIES.contains(country)) {
            return AzureRegion.UKWEST.toNodeValue();
        }
        if (IFLY_MS_FRANCE_CENTRAL_COUNTRIES.contains(country)) {
            return AzureRegion.FRANCECENTRAL.toNodeValue();
        }
        if (IFLY_MS_GERMANY_WEST_CENTRAL_COUNTRIES.contains(country)) {
            return AzureRegion.GERMANYWESTCENTRAL.toNodeValue();
        }
        if (IFLY_MS_ITALY_NORTH_COUNTRIES.contains(country)) {
            return AzureRegion.ITALYNORTH.toNodeValue();
        }
        if (IFLY_MS_SWITZERLAND_NORTH_COUNTRIES.contains(country)) {
            return AzureRegion.SWITZERLANDNORTH.toNodeValue();
        }
        if (IFLY_MS_SWITZERLAND_WEST_COUNTRIES.contains(country)) {
            return AzureRegion.SWITZERLANDWEST.toNodeValue();
        }
        if (IFLY_MS_SWEDEN_CENTRAL_COUNTRIES.contains(country)) {
            return AzureRegion.SWEDENCENTRAL.toNodeValue();
        }
        if (IFLY_MS_NORWAY_EAST_COUNTRIES.contains(country)) {
            return AzureRegion.NORWAYEAST.toNodeValue();
        }
        if (IFLY_MS_NORTH_EUROPE_COUNTRIES.contains(country)) {
            return AzureRegion.NORTHEUROPE.toNodeValue();
        }
        if (IFLY_MS_WEST_EUROPE_COUNTRIES.contains(country)) {
            return AzureRegion.WESTEUROPE.toNodeValue();
        }
        if (IFLY_MS_BRAZIL_SOUTH_COUNTRIES.contains(country)) {
            return AzureRegion.BRAZILSOUTH.toNodeValue();
        }
        if (IFLY_MS_WEST_CENTRAL_US_COUNTRIES.contains(country)) {
            return AzureRegion.WESTCENTRALUS.toNodeValue();
        }
        if (IFLY_MS_UAE_NORTH_COUNTRIES.contains(country)) {
            return AzureRegion.UAENORTH.toNodeValue();
        }
        if (IFLY_MS_QATAR_CENTRAL_COUNTRIES.contains(country)) {
            return AzureRegion.QATARCENTRAL.toNodeValue();
        }
        if (IFLY_MS_SOUTH_AFRICA_NORTH_COUNTRIES.contains(country)) {
            return AzureRegion.SOUTHAFRICANORTH.toNodeValue();
        }
        return AzureRegion.EASTUS2.toNodeValue();
    }

    /**
     * Checks only MS_EAST_US_COUNTRIES and ignores both the mode switch and the CN/locale rule in
     * resolveMicrosoftServerNode; for example " mx" gives true.
     */
    public static boolean isMicrosoftEastUsCountry(String countryCode) {
        return MS_EAST_US_COUNTRIES.contains(normalizeCountryCode(countryCode));
    }

    /**
     * Trims and upper-cases with Locale.ROOT, so the result does not depend on the device
     * language; " gb " becomes "GB", while null, "GBR" and "g1" all become "".
     */
    static String normalizeCountryCode(String countryCode) {
        if (countryCode == null) {
            return "";
        }
        String normalized = countryCode.trim().toUpperCase(Locale.ROOT);
        if (normalized.length() == 2 && normalized.charAt(0) >= 'A' && normalized.charAt(0) <= 'Z'
                && normalized.charAt(1) >= 'A' && normalized.charAt(1) <= 'Z') {
            return normalized;
        }
        return "";
    }

    /**
     * The nowMs >= check rejects a timestamp newer than nowMs, which can happen because refresh
     * captures nowMs before a concurrent finishQuery stores its time; for example, stored 100000
     * and now 250000 gives 150000 < 180000, which is valid, but now 280000 has expired.
     */
    private boolean isCacheValid(long nowMs) {
        return cachedCountryCode != null
                && nowMs >= lastSuccessfulQueryTimeMs
                && nowMs - lastSuccessfulQueryTimeMs < CACHE_DURATION_MS;
    }

    /**
     * The currentCountryCode null check covers a session id that matches before any query has
     * finished.
     */
    private boolean isResolvedForAiSession(long aiSessionId) {
        return aiSessionId != 0
                && aiSessionId == resolvedAiSessionId
                && currentCountryCode != null;
    }

    /**
     * Runs once per started request, whether it succeeded, failed, or failed to start.
     */
    private void finishQuery(String countryCode, boolean cacheResult) {
        String normalizedCountryCode = normalizeCountryCode(countryCode);
        List<LocationCallback> callbacks;
        synchronized (lock) {
            currentCountryCode = normalizedCountryCode;
            if (cacheResult) {
                cachedCountryCode = normalizedCountryCode;
                lastSuccessfulQueryTimeMs = SystemClock.elapsedRealtime();
            }
            // Credits the result to the latest session recorded while the query ran, then resets
            // the query state so the next refresh can start a new request.
            resolvedAiSessionId = queryingAiSessionId;
            queryingAiSessionId = 0;
            queryInProgress = false;
            // The copy is made under the lock and notified after it is released; callbacks queued
            // during notification wait for the next query.
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        applyCurrentCountryCode();
        LogUtil.info(TAG, "Service country resolved: "
                + (normalizedCountryCode.isEmpty() ? "unknown" : normalizedCountryCode));

        for (LocationCallback callback : callbacks) {
            notifyCallback(callback, normalizedCountryCode);
        }
    }

    // Sets the automatic server type again so it is resolved anew
    private void applyCurrentCountryCode() {
        SettingsManager settingsManager = SettingsManager.getInstance();
        // Only the automatic setting is re-applied; a manually chosen server type is left
        // untouched.
        if (settingsManager.getServerType() == Constant.SERVER_TYPE_AUTO) {
            settingsManager.setServerType(Constant.SERVER_TYPE_AUTO);
        }
    }

    private String getCountryCode(Response<CommonResponse<IpLocationInfo>> response) {
        if (response.isSuccessful() && response.body() != null) {
            CommonResponse<IpLocationInfo> commonResponse = response.body();
            LogUtil.debug(TAG, "getCountryCode " + commonResponse);
            IpLocationInfo resultInfo = commonResponse.getData();
            if (commonResponse.getErrorCode() == 0 && resultInfo != null) {
                // Stored even when the country code below turns out unusable, so getIp() can
                // return an address while the country falls back to the locale.
                ipLocationInfo = resultInfo;
                String countryCode = normalizeCountryCode(resultInfo.getCountryCode());
                if (!countryCode.isEmpty()) {
                    return countryCode;
                }
            }
        }
        return null;
    }

    private static String getSystemCountryCode() {
        // Returns "" when the preferred locale has no two-letter region, for example a numeric
        // region such as "419".
        return normalizeCountryCode(MultiLanguageUtil.getSysPreferredLocale().getCountry());
    }

    /**
     * Any network with the VPN transport counts; a missing context or service, or a
     * SecurityException, is treated as no VPN, which lets the cache be used.
     */
    private static boolean isVpnActive(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        try {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            LogUtil.warn(TAG, "Unable to inspect VPN state: " + e.getMessage());
        }
        return false;
    }

    /**
     * RuntimeExceptions are logged and swallowed, so one failing callback neither stops the loop
     * in finishQuery nor escapes into the network callback.
     */
    private static void notifyCallback(LocationCallback callback, String countryCode) {
        if (callback == null) {
            return;
        }
        try {
            callback.onResolved(countryCode);
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "Location callback failed: " + e.getMessage());
        }
    }

    /**
     * Duplicates collapse into one entry, and the returned set cannot be modified, so the static
     * tables stay fixed after class initialisation.
     */
    private static Set<String> countrySet(String... countries) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(countries)));
    }
}
