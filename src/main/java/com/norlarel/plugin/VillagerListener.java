/*
 * Passes every player right-click on an entity, without filtering by entity type, to the trade
 * handler supplied at construction.
 */
package com.norlarel.plugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;

/** Routes entity right-click events into the version-specific {@link TradeHandler}. */
final class VillagerListener implements Listener {

    private final TradeHandler handler;

    VillagerListener(TradeHandler handler) {
        this.handler = handler;
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        // No type check here, because ModernTradeHandler.onInteract itself returns early for
        // entities that are not an AbstractVillager.
        handler.onInteract(event.getPlayer(), event.getRightClicked());
    }
}
