package com.norlarel.core;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loader independent restock logic. Each loader only translates its interaction event into
 * {@link #onInteract(Object, Object)}; everything version specific is already resolved by
 * {@link ReflectiveMerchant}.
 */
public final class Restocker {

    /** Where the loader sends its messages and error reports. */
    public interface Log {
        void info(String message);

        void warn(String message, Throwable cause);
    }

    private final Settings settings;
    private final OriginalStore store;
    private final Log log;
    /**
     * One-shot flags per instance. They are set before logging, so later calls skip the message.
     */
    private volatile boolean reportedLayout;
    private volatile boolean reportedFailure;
    /**
     * Time of each merchant's last use reset, from System.currentTimeMillis, keyed by entity UUID.
     * It is only read while a limit is active.
     */
    private final Map<UUID, Long> lastRestock = new ConcurrentHashMap<>();

    public Restocker(Settings settings, OriginalStore store, Log log) {
        this.settings = settings;
        this.store = store;
        this.log = log;
    }

    public Settings settings() {
        return settings;
    }

    /**
     * Reacts to an interaction with an entity. Returns true if the entity is a merchant and its trades were handled
     * without error, false otherwise. Never throws.
     */
    public boolean onInteract(Object entity, Object player) {
        // Non-merchants return false without logging.
        if (entity == null || !ReflectiveMerchant.isMerchant(entity)) {
            return false;
        }
        try {
            apply(entity, player);
            return true;
        } catch (Throwable t) {
            if (!reportedFailure) {
                reportedFailure = true;
                // only ever the very first failure, so a systemic problem shows up exactly once
                log.warn("Could not update the trades of " + entity.getClass().getName()
                        + " (this message is only shown once)", t);
            }
            return false;
        }
    }

    private void apply(Object entity, Object player) throws ReflectiveOperationException {
        List<?> offers = ReflectiveMerchant.offers(entity, player);
        // With no offers or no UUID, nothing is stored, restored or changed.
        if (offers == null || offers.isEmpty()) {
            return;
        }
        UUID uuid = ReflectiveMerchant.uuid(entity);
        if (uuid == null) {
            return;
        }
        // The layout of the first offer is applied to every offer in the list.
        ReflectiveMerchant.OfferLayout layout = ReflectiveMerchant.layoutOf(offers.get(0));

        String profession = ReflectiveMerchant.profession(entity);
        // with modern offers, a merchant without a profession is taken to be the wandering trader
        boolean wanderingTrader = layout.isModern() && profession == null;
        if (!reportedLayout) {
            reportedLayout = true;
            log.info("Trade access resolved for " + entity.getClass().getName()
                    + " (" + layout + ", profession=" + profession + ")");
        }

        // Only the profession form of the blacklist is checked here. Excluded merchants get their
        // originals back and lose their reset timer.
        boolean excluded = settings.uninstallMode
                || (wanderingTrader && !settings.allowTravellingMerchants)
                || settings.isBlacklisted(profession);
        if (excluded) {
            restore(uuid, offers, layout);
            lastRestock.remove(uuid);
            return;
        }

        int[] saved = store.get(uuid);
        int[] originals = new int[offers.size()];
        // Saved originals win per index; only indices beyond the saved array read the current
        // maxUses. Without this, a second interaction would record the overwritten target as the
        // original.
        for (int i = 0; i < offers.size(); i++) {
            originals[i] = saved != null && i < saved.length ? saved[i] : ReflectiveMerchant.getMaxUses(layout, offers.get(i));
        }
        // Stored only when nothing was saved or the list grew. Example: saved [12, 12] with three
        // offers stores [12, 12, the current maxUses of the third]. A shorter list keeps the
        // longer saved array.
        if (saved == null || saved.length < originals.length) {
            store.put(uuid, originals);
        }

        int maxTrades = settings.maxTrades;
        // maxTrades above 0 is the limit. 0 or less means Integer.MAX_VALUE for modern offers and
        // LEGACY_UNLIMITED for legacy ones.
        int target = maxTrades > 0 ? maxTrades : (layout.isModern() ? Integer.MAX_VALUE : ReflectiveMerchant.LEGACY_UNLIMITED);
        // Legacy offers are capped, so a maxTrades of Integer.MAX_VALUE becomes 1,000,000 there.
        if (!layout.isModern() && target > ReflectiveMerchant.LEGACY_UNLIMITED) {
            target = ReflectiveMerchant.LEGACY_UNLIMITED;
        }

        // True only for maxTrades equal to Integer.MAX_VALUE, where uses are zeroed on every
        // interaction. With 0 or less, uses are left alone.
        boolean resetUses = !settings.isLimited() && maxTrades == Integer.MAX_VALUE;
        long reload = settings.reloadTimeMillis;
        // The first interaction resets the uses and starts the timer. Example: with reload 300000,
        // uses reset at t, not at t + 4 minutes, and again at t + 5 minutes. Reload 0 resets every
        // time, and -1 never does.
        if (settings.isLimited() && reload >= 0) {
            long now = System.currentTimeMillis();
            Long last = lastRestock.get(uuid);
            if (last == null || now - last >= reload) {
                lastRestock.put(uuid, now);
                resetUses = true;
            }
        }

        for (Object offer : offers) {
            ReflectiveMerchant.setMaxUses(layout, offer, target);
            if (resetUses) {
                ReflectiveMerchant.setUses(layout, offer, 0);
            }
            if (settings.disablePricePenalty) {
                ReflectiveMerchant.setDemand(layout, offer, 0);
            }
        }
    }

    /** Puts the original maxUses back and forgets the stored originals. */
    private void restore(UUID uuid, List<?> offers, ReflectiveMerchant.OfferLayout layout) throws IllegalAccessException {
        // Only indices present in both lists are restored. Removing the entry lets the next
        // non-excluded interaction record the restored values as originals.
        int[] saved = store.get(uuid);
        if (saved == null) {
            return; // nothing saved, nothing to restore
        }
        for (int i = 0; i < offers.size() && i < saved.length; i++) {
            ReflectiveMerchant.setMaxUses(layout, offers.get(i), saved[i]);
        }
        store.remove(uuid);
    }
}
