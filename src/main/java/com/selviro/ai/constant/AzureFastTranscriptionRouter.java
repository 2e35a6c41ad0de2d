/*
 * Picks one Azure region for fast transcription from a requested region and the regions the caller
 * can route to. resolveRegion builds an ordered, duplicate-free candidate list: the requested
 * region, a fixed substitute when that region is outside SUPPORTED_REGIONS, a regional group,
 * three global fallbacks, and finally every supported region. It returns the first candidate that
 * is both in SUPPORTED_REGIONS and in the caller's collection. resolveLegacyRegion runs the same
 * search against the four-region legacy set. Nothing is changed after class load.
 */
package com.selviro.ai.constant;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

final class AzureFastTranscriptionRouter {
    /**
     * The twenty regions this router may return; any candidate outside this set is skipped.
     * EnumSet iterates in enum declaration order, which fixes the order of the last-resort fill-in
     * loop.
     */
    private static final Set<AzureRegion> SUPPORTED_REGIONS = EnumSet.of(
            AzureRegion.AUSTRALIAEAST,
            AzureRegion.BRAZILSOUTH,
            AzureRegion.CANADACENTRAL,
            AzureRegion.CENTRALINDIA,
            AzureRegion.EASTUS,
            AzureRegion.EASTUS2,
            AzureRegion.FRANCECENTRAL,
            AzureRegion.GERMANYWESTCENTRAL,
            AzureRegion.ITALYNORTH,
            AzureRegion.JAPANEAST,
            AzureRegion.JAPANWEST,
            AzureRegion.KOREACENTRAL,
            AzureRegion.NORTHCENTRALUS,
            AzureRegion.NORTHEUROPE,
            AzureRegion.SOUTHEASTASIA,
            AzureRegion.SWEDENCENTRAL,
            AzureRegion.WESTEUROPE,
            AzureRegion.WESTUS,
            AzureRegion.WESTUS2,
            AzureRegion.WESTUS3
    );
    /**
     * All four legacy regions are also in SUPPORTED_REGIONS.
     */
    private static final Set<AzureRegion> LEGACY_REGIONS = EnumSet.of(
            AzureRegion.EASTUS2,
            AzureRegion.WESTEUROPE,
            AzureRegion.SOUTHEASTASIA,
            AzureRegion.BRAZILSOUTH
    );

    private AzureFastTranscriptionRouter() {
    }

    /**
     * Never returns null: EASTUS2, SOUTHEASTASIA and WESTEUROPE are always candidates and are all
     * legacy and supported. For example, UKSOUTH gives UKSOUTH, WESTEUROPE, ...; UKSOUTH is
     * unsupported, so WESTEUROPE wins. A null request gives EASTUS2.
     */
    static AzureRegion resolveLegacyRegion(AzureRegion requested) {
        return resolveRegion(requested, LEGACY_REGIONS);
    }

    /**
     * routedRegions must not be null, since contains is called on it for each candidate. The
     * result is null only when routedRegions shares no region with SUPPORTED_REGIONS, such as when
     * it is empty.
     */
    static AzureRegion resolveRegion(AzureRegion requested, Collection<AzureRegion> routedRegions) {
        // Insertion order is the priority order, and repeats are dropped. A region added again by
        // a later group keeps its earlier, higher rank.
        Set<AzureRegion> candidates = new LinkedHashSet<>();
        // A null request skips both switches, so the search starts at the global fallbacks.
        if (requested != null) {
            candidates.add(requested);
            // Every case here is a region absent from SUPPORTED_REGIONS. The one region added
            // ranks directly after it and is the first that can actually match.
            switch (requested) {
                case NORWAYEAST:
                case POLANDCENTRAL:
                    candidates.add(AzureRegion.SWEDENCENTRAL);
                    break;
                case UKSOUTH:
                    candidates.add(AzureRegion.WESTEUROPE);
                    break;
                case UKWEST:
                    candidates.add(AzureRegion.NORTHEUROPE);
                    break;
                case SWITZERLANDNORTH:
                    candidates.add(AzureRegion.GERMANYWESTCENTRAL);
                    break;
                case SWITZERLANDWEST:
                    candidates.add(AzureRegion.FRANCECENTRAL);
                    break;
                case QATARCENTRAL:
                case UAENORTH:
                case SOUTHAFRICANORTH:
                    candidates.add(AzureRegion.CENTRALINDIA);
                    break;
                case EASTASIA:
                    candidates.add(AzureRegion.SOUTHEASTASIA);
                    break;
                case CANADAEAST:
                    candidates.add(AzureRegion.CANADACENTRAL);
                    break;
                case CENTRALUS:
                case SOUTHCENTRALUS:
                    candidates.add(AzureRegion.NORTHCENTRALUS);
                    break;
                case WESTCENTRALUS:
                    candidates.add(AzureRegion.WESTUS2);
                    break;
                default:
                    break;
            }

            // Appends a regional group after any substitute. For CANADAEAST the order is
            // CANADAEAST, CANADACENTRAL, EASTUS2, EASTUS, and so on. If routedRegions holds only
            // WESTUS and CANADACENTRAL, the result is CANADACENTRAL.
            switch (requested) {
                case EASTUS:
                case EASTUS2:
                case NORTHCENTRALUS:
                case CANADACENTRAL:
                case CANADAEAST:
                case CENTRALUS:
                case SOUTHCENTRALUS:
                case WESTCENTRALUS:
                case WESTUS:
                case WESTUS2:
                case WESTUS3:
                case BRAZILSOUTH:
                    candidates.addAll(Arrays.asList(
                            AzureRegion.EASTUS2,
                            AzureRegion.EASTUS,
                            AzureRegion.NORTHCENTRALUS,
                            AzureRegion.CANADACENTRAL,
                            AzureRegion.WESTUS2,
                            AzureRegion.WESTUS3,
                            AzureRegion.WESTUS,
                            AzureRegion.BRAZILSOUTH));
                    break;
                case JAPANEAST:
                case JAPANWEST:
                case KOREACENTRAL:
                case EASTASIA:
                case SOUTHEASTASIA:
                case AUSTRALIAEAST:
                    candidates.addAll(Arrays.asList(
                            AzureRegion.SOUTHEASTASIA,
                            AzureRegion.JAPANEAST,
                            AzureRegion.JAPANWEST,
                            AzureRegion.KOREACENTRAL,
                            AzureRegion.AUSTRALIAEAST,
                            AzureRegion.CENTRALINDIA));
                    break;
                case UAENORTH:
                case SOUTHAFRICANORTH:
                case QATARCENTRAL:
                case CENTRALINDIA:
                    candidates.addAll(Arrays.asList(
                            AzureRegion.CENTRALINDIA,
                            AzureRegion.SOUTHEASTASIA,
                            AzureRegion.WESTEUROPE));
                    break;
                // Every region not named in the cases above gets the European group, including
                // NORWAYEAST, POLANDCENTRAL, the UK regions and the Swiss regions.
                default:
                    candidates.addAll(Arrays.asList(
                            AzureRegion.WESTEUROPE,
                            AzureRegion.NORTHEUROPE,
                            AzureRegion.GERMANYWESTCENTRAL,
                            AzureRegion.FRANCECENTRAL,
                            AzureRegion.SWEDENCENTRAL,
                            AzureRegion.ITALYNORTH));
                    break;
            }
        }

        // Global fallbacks, tried after the regional group.
        candidates.addAll(Arrays.asList(
                AzureRegion.EASTUS2,
                AzureRegion.SOUTHEASTASIA,
                AzureRegion.WESTEUROPE));
        // Adds the rest of the supported regions last, so any supported region in routedRegions
        // can still be found.
        for (AzureRegion supported : SUPPORTED_REGIONS) {
            candidates.add(supported);
        }

        for (AzureRegion candidate : candidates) {
            if (SUPPORTED_REGIONS.contains(candidate) && routedRegions.contains(candidate)) {
                return candidate;
            }
        }
        return null;
    }
}
