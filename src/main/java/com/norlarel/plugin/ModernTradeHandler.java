package com.norlarel.plugin;

import com.norlarel.core.Settings;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Records each merchant's original trade {@code maxUses} in its persistent data,
 * then raises every trade's max-uses and resets uses to 0.
 */
public final class ModernTradeHandler implements TradeHandler, Listener {

    private final NorlaRel plugin;
    private final Settings settings;
    private final NamespacedKey key;
    private final NamespacedKey restockTimeKey;
    /** {@code MerchantRecipe.setDemand(int)}; null on servers without it. */
    private final Method setDemand;

    public ModernTradeHandler(NorlaRel plugin) {
        this.plugin = plugin;
        this.settings = plugin.settings();
        this.key = new NamespacedKey(plugin, "instant_restock");
        this.restockTimeKey = new NamespacedKey(plugin, "restock_time");
        Method demand = null;
        try {
            // Looks up setDemand with a primitive int parameter; when it is absent, setDemand
            // stays null and trade demand is never changed.
            demand = MerchantRecipe.class.getMethod("setDemand", int.class);
        } catch (NoSuchMethodException ignored) {
            // Not available on this server: demand is left untouched
        }
        this.setDemand = demand;
    }

    @Override public String getName() { return "modern"; }

    @Override
    public void registerExtraListeners(NorlaRel plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void onInteract(Player player, Entity entity) {
        if (!(entity instanceof AbstractVillager)) {
            return;
        }
        AbstractVillager merchant = (AbstractVillager) entity;

        // Uninstall mode puts back the saved limits and removes both keys, so stored data is
        // cleared from each merchant as players click it.
        if (settings.uninstallMode) {
            restoreAndForget(merchant);
            return;
        }
        if (merchant instanceof WanderingTrader && !settings.allowTravellingMerchants) {
            restoreAndForget(merchant);
            return;
        }
        // Wandering traders have no profession, so the blacklist check gets null for them.
        String profession = (merchant instanceof Villager) ? professionKey((Villager) merchant) : null;
        Location at = merchant.getLocation();
        if (settings.isBlacklisted(profession, merchant.getUniqueId(),
                at.getWorld() == null ? null : at.getWorld().getName(),
                at.getBlockX(), at.getBlockY(), at.getBlockZ())) {
            // A villager blacklisted after it was unlocked must behave vanilla again
            restoreAndForget(merchant);
            return;
        }

        PersistentDataContainer data = merchant.getPersistentDataContainer();
        // Saved only on first contact so that later clicks never overwrite the vanilla limits with
        // the raised ones.
        if (!data.has(key, TradesDataType.INSTANCE)) {
            saveTrades(merchant); // first contact: remember the vanilla limits
        }

        // With a limited trade count, uses are reset only once reloadTime has elapsed since the last reset
        boolean resetUses = false;
        long reload = settings.reloadTimeMillis;
        // With reloadTime 10000 ms and a reset at t, a click at t+9999 keeps uses and a click at
        // t+10000 resets them. A negative reload never resets here.
        if (settings.isLimited() && reload >= 0) {
            Long last = data.get(restockTimeKey, PersistentDataType.LONG);
            long now = System.currentTimeMillis();
            if (last == null || now - last >= reload) {
                // The timestamp moves only when uses are reset, so the interval counts from the
                // last reset, not from the last click.
                data.set(restockTimeKey, PersistentDataType.LONG, now);
                resetUses = true;
            }
        }
        setMaxTrades(merchant, resetUses);
    }

    /** Re-captures the original limits and re-applies the configured ones when a merchant acquires a trade. */
    @EventHandler
    public void onVillagerAcquireTrade(VillagerAcquireTradeEvent event) {
        AbstractVillager merchant = event.getEntity();
        if (settings.uninstallMode) {
            return; // Let the new trade keep its own maxUses
        }
        if (merchant instanceof WanderingTrader && !settings.allowTravellingMerchants) {
            return;
        }
        // Restoring before saving keeps the saved array at the original limits, with a slot added
        // for the new trade, which the server adds to the list only after this event. Uses are not
        // reset here.
        if (merchant.getPersistentDataContainer().has(key, TradesDataType.INSTANCE)) {
            restoreTrades(merchant);
            saveTrades(merchant, event.getRecipe());
            setMaxTrades(merchant, false);
        }
    }

    private void restoreAndForget(AbstractVillager merchant) {
        PersistentDataContainer data = merchant.getPersistentDataContainer();
        if (data.has(key, TradesDataType.INSTANCE)) {
            restoreTrades(merchant);
            data.remove(key);
        }
        // Removed even when no limits were saved, so a stale restock time cannot delay the next
        // reset.
        data.remove(restockTimeKey);
    }

    private void saveTrades(AbstractVillager merchant, MerchantRecipe... learned) {
        List<MerchantRecipe> recipes = new ArrayList<>(merchant.getRecipes());
        recipes.addAll(Arrays.asList(learned));
        int[] maxUses = new int[recipes.size()];
        for (int i = 0; i < maxUses.length; i++) {
            maxUses[i] = recipes.get(i).getMaxUses();
        }
        merchant.getPersistentDataContainer().set(key, TradesDataType.INSTANCE, maxUses);
    }

    private void restoreTrades(AbstractVillager merchant) {
        int[] trades = merchant.getPersistentDataContainer().get(key, TradesDataType.INSTANCE);
        if (trades == null) {
            return;
        }
        List<MerchantRecipe> recipes = merchant.getRecipes();
        // Bounded by both lengths. Recipes without a saved entry keep their current maxUses.
        for (int i = 0; i < recipes.size() && i < trades.length; i++) {
            recipes.get(i).setMaxUses(trades[i]);
        }
    }

    private void setMaxTrades(AbstractVillager merchant, boolean resetUses) {
        int maxTrades = settings.maxTrades;
        for (MerchantRecipe recipe : merchant.getRecipes()) {
            // A maxTrades of zero or less means unlimited.
            recipe.setMaxUses(maxTrades <= 0 ? Integer.MAX_VALUE : maxTrades);
            // Unlimited trades always start again at 0 uses, whatever the timer says.
            if (resetUses || recipe.getMaxUses() == Integer.MAX_VALUE) {
                recipe.setUses(0);
            }
            if (setDemand != null && settings.disablePricePenalty) {
                try {
                    setDemand.invoke(recipe, 0);
                } catch (ReflectiveOperationException e) {
                    plugin.getLogger().warning("Could not reset trade demand: " + e);
                }
            }
        }
    }

    /** Profession as an uppercase key, resolved reflectively; null if it cannot be determined. */
    static String professionKey(Villager villager) {
        try {
            // Called reflectively, so this class is not tied to the return type of getProfession.
            Object profession = Villager.class.getMethod("getProfession").invoke(villager);
            // Resolve on a public class or interface that declares the method
            Object namespacedKey = publicMethod(profession.getClass(), "getKey").invoke(profession);
            Object key = publicMethod(namespacedKey.getClass(), "getKey").invoke(namespacedKey);
            // Locale.ROOT keeps the uppercase key the same under any default locale.
            return String.valueOf(key).toUpperCase(Locale.ROOT);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    // Finds a public method declared by the type's hierarchy, so non-public classes resolve
    // through their public declaration; falls back to setAccessible(true)
    private static Method publicMethod(Class<?> type, String name) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            // A public method of a non-public class cannot be invoked through that class, so it is
            // resolved on a public class or interface instead.
            if (Modifier.isPublic(c.getModifiers())) {
                try {
                    return c.getMethod(name);
                } catch (NoSuchMethodException ignored) {
                    // Keep looking up the hierarchy
                }
            }
            for (Class<?> iface : c.getInterfaces()) {
                try {
                    return iface.getMethod(name);
                } catch (NoSuchMethodException ignored) {
                    // Keep looking
                }
            }
        }
        Method m = type.getMethod(name);
        m.setAccessible(true);
        return m;
    }
}
