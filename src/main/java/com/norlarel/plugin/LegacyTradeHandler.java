package com.norlarel.plugin;

import com.norlarel.core.OriginalStore;
import com.norlarel.core.Restocker;
import com.norlarel.core.Settings;

import java.io.File;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;

/**
 * {@link TradeHandler} for servers without the {@code AbstractVillager} /
 * {@code MerchantRecipe} / persistent-data API.
 *
 * <p>It passes the entities' underlying server handles, obtained reflectively
 * through {@code getHandle()}, to the {@link Restocker} from {@code core}.
 */
public final class LegacyTradeHandler implements TradeHandler {

    private final NorlaRel plugin;
    private final Restocker restocker;
    private final LegacySettingsView view;

    public LegacyTradeHandler(NorlaRel plugin) {
        this.plugin = plugin;
        // Originals are persisted to originals.properties in the plugin data folder.
        OriginalStore store = new OriginalStore(new File(plugin.getDataFolder(), "originals.properties"));
        this.view = new LegacySettingsView();
        // Routes core log output to the plugin logger, warnings with their cause.
        this.restocker = new Restocker(view, store, new Restocker.Log() {
            @Override public void info(String message) { plugin.getLogger().info(message); }
            @Override public void warn(String message, Throwable error) {
                plugin.getLogger().log(Level.WARNING, message, error);
            }
        });
    }

    @Override public String getName() { return "legacy"; }

    @Override public void registerExtraListeners(NorlaRel plugin) { /* not needed on legacy */ }

    @Override
    public void onInteract(Player player, Entity entity) {
        if (!(entity instanceof Villager)) {
            return;
        }
        // Without a server handle the core cannot work on the entity, so the interaction is
        // ignored.
        Object handle = handle(entity);
        if (handle == null) {
            return;
        }

        // Identify the entity by the APIs that exist on this version; the
        // matching logic in Settings then runs unchanged.
        String profession;
        try {
            // Any failure on this server version leaves profession null, and null is passed on to
            // the blacklist check.
            profession = ((Villager) entity).getProfession().name().toUpperCase(Locale.ROOT);
        } catch (Throwable t) {
            profession = null;
        }
        Location at = entity.getLocation();
        // The view is shared. It must be refreshed right before each restocker call so the core
        // sees current settings and this villager's blacklist result.
        view.copyFrom(plugin.settings(), profession, entity.getUniqueId(),
                at.getWorld() == null ? null : at.getWorld().getName(),
                at.getBlockX(), at.getBlockY(), at.getBlockZ());

        // The player's handle may be null if the lookup fails; it is passed on as is.
        restocker.onInteract(handle, handle(player));
    }

    /** Returns the entity's server handle via {@code getHandle()}, or null if unavailable. */
    private static Object handle(Entity entity) {
        try {
            // Looked up on the runtime class; any reflective failure yields null.
            return entity.getClass().getMethod("getHandle").invoke(entity);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * A {@link Settings} copy of the live settings whose {@link #isBlacklisted}
     * overloads report whether the entity last passed to {@link #copyFrom} is
     * blacklisted.
     */
    private static final class LegacySettingsView extends Settings {
        private volatile boolean blacklisted;

        void copyFrom(Settings source, String profession, UUID id, String world, int x, int y, int z) {
            this.maxTrades = source.maxTrades;
            this.reloadTimeMillis = source.reloadTimeMillis;
            this.disablePricePenalty = source.disablePricePenalty;
            this.uninstallMode = source.uninstallMode;
            this.allowTravellingMerchants = source.allowTravellingMerchants;
            // The blacklist is checked once against the live settings. The view stores only the
            // result, not the list.
            this.blacklisted = source.isBlacklisted(profession, id, world, x, y, z);
        }

        /**
         * Both overloads ignore their arguments and return the result from the last copyFrom.
         */
        @Override public boolean isBlacklisted(String ignored) { return blacklisted; }
        @Override public boolean isBlacklisted(String p, UUID id, String w, int x, int y, int z) {
            return blacklisted;
        }
    }
}
