package com.norlarel.plugin;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Version-specific strategy that performs the actual "restock" for a villager/wandering-trader
 * interaction.
 */
public interface TradeHandler {

    /** Short identifier of the handler (e.g. "modern"). */
    String getName();

    /** Handles one right-click by {@code player} on {@code entity}. */
    void onInteract(Player player, Entity entity);

    /** Hook for registering version-specific listeners. */
    void registerExtraListeners(NorlaRel plugin);
}
