/*
 * Lists Azure regions, each carrying a lowercase region identifier, an Android string resource for
 * its display name, and an integer node value. fromValue and fromNodeValue map a stored string or
 * integer back to a constant by linear scan and return null when nothing matches, so callers must
 * handle null.
 */
package com.selviro.ai.constant;

import android.content.Context;

import com.selviro.ai.R;

import java.util.Locale;

public enum AzureRegion {
    /**
     * Node values run consecutively from 100 to 133, which keeps them apart from the fixed
     * Constant.SERVER_NODE_MS_* numbers 0 to 7 and 99. They must stay unique because fromNodeValue
     * returns the first match.
     */
    AUSTRALIAEAST("australiaeast", R.string.ysai_azure_region_australiaeast, 100),
    BRAZILSOUTH("brazilsouth", R.string.ysai_azure_region_brazilsouth, 101),
    CANADACENTRAL("canadacentral", R.string.ysai_azure_region_canadacentral, 102),
    CANADAEAST("canadaeast", R.string.ysai_azure_region_canadaeast, 103),
    CENTRALINDIA("centralindia", R.string.ysai_azure_region_centralindia, 104),
    CENTRALUS("centralus", R.string.ysai_azure_region_centralus, 105),
    EASTASIA("eastasia", R.string.ysai_azure_region_eastasia, 106),
    EASTUS("eastus", R.string.ysai_azure_region_eastus, 107),
    EASTUS2("eastus2", R.string.ysai_azure_region_eastus2, 108),
    FRANCECENTRAL("francecentral", R.string.ysai_azure_region_francecentral, 109),
    GERMANYWESTCENTRAL("germanywestcentral", R.string.ysai_azure_region_germanywestcentral, 110),
    ITALYNORTH("italynorth", R.string.ysai_azure_region_italynorth, 111),
    JAPANEAST("japaneast", R.string.ysai_azure_region_japaneast, 112),
    JAPANWEST("japanwest", R.string.ysai_azure_region_japanwest, 113),
    KOREACENTRAL("koreacentral", R.string.ysai_azure_region_koreacentral, 114),
    NORTHCENTRALUS("northcentralus", R.string.ysai_azure_region_northcentralus, 115),
    NORTHEUROPE("northeurope", R.string.ysai_azure_region_northeurope, 116),
    NORWAYEAST("norwayeast", R.string.ysai_azure_region_norwayeast, 117),
    QATARCENTRAL("qatarcentral", R.string.ysai_azure_region_qatarcentral, 118),
    SOUTHAFRICANORTH("southafricanorth", R.string.ysai_azure_region_southafricanorth, 119),
    SOUTHCENTRALUS("southcentralus", R.string.ysai_azure_region_southcentralus, 120),
    SOUTHEASTASIA("southeastasia", R.string.ysai_azure_region_southeastasia, 121),
    SWEDENCENTRAL("swedencentral", R.string.ysai_azure_region_swedencentral, 122),
    SWITZERLANDNORTH("switzerlandnorth", R.string.ysai_azure_region_switzerlandnorth, 123),
    SWITZERLANDWEST("switzerlandwest", R.string.ysai_azure_region_switzerlandwest, 124),
    UAENORTH("uaenorth", R.string.ysai_azure_region_uaenorth, 125),
    UKSOUTH("uksouth", R.string.ysai_azure_region_uksouth, 126),
    UKWEST("ukwest", R.string.ysai_azure_region_ukwest, 127),
    WESTCENTRALUS("westcentralus", R.string.ysai_azure_region_westcentralus, 128),
    WESTEUROPE("westeurope", R.string.ysai_azure_region_westeurope, 129),
    WESTUS("westus", R.string.ysai_azure_region_westus, 130),
    WESTUS2("westus2", R.string.ysai_azure_region_westus2, 131),
    WESTUS3("westus3", R.string.ysai_azure_region_westus3, 132),
    POLANDCENTRAL("polandcentral", R.string.ysai_azure_region_polandcentral, 133);

    private final String value;  // 存储 URL 中的区域标识
    private final int strResId;  // 存储字符串资源 ID
    private final int nodeValue; // 存储自定义的节点值

    // 构造函数，将 value、strResId 和 nodeValue 关联到每个枚举项
    AzureRegion(String value, int strResId, int nodeValue) {
        this.value = value;
        this.strResId = strResId;
        this.nodeValue = nodeValue;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns only the resource id. Use getString(Context) for the text.
     */
    public int getStr() {
        return strResId;
    }

    // 根据当前语言环境获取字符串
    public String getString(Context context) {
        // Resolved against the context's current configuration, so the text follows the active
        // locale.
        return context.getString(strResId);
    }

    // 获取对应的 nodeValue
    public int toNodeValue() {
        return nodeValue;
    }

    /**
     * For example, 131 gives WESTUS2, while 99 or 134 gives null.
     */
    public static AzureRegion fromNodeValue(int nodeValue) {
        for (AzureRegion region : AzureRegion.values()) {
            if (region.nodeValue == nodeValue) {
                return region;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Returns the lowercase identifier rather than the constant name, so string concatenation
        // yields "eastus2", not "EASTUS2".
        return this.value;
    }

    // 根据区域字符串获取枚举值
    public static AzureRegion fromValue(String region) {
        if (region == null) {
            return null;
        }
        // For example, " EastUS2 " becomes "eastus2" and matches EASTUS2. Locale.ROOT keeps case
        // folding independent of the device language. An empty or blank string matches nothing and
        // gives null.
        String normalizedRegion = region.trim().toLowerCase(Locale.ROOT);
        for (AzureRegion azureRegion : AzureRegion.values()) {
            if (azureRegion.value.equals(normalizedRegion)) {
                return azureRegion;
            }
        }
        return null;
    }
}
