// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.event.entity;

import org.bukkit.entity.AbstractVillager;

/** A merchant has learned a trade, which is already in its list. */
public class VillagerAcquireTradeEvent {

    private final AbstractVillager merchant;

    public VillagerAcquireTradeEvent(AbstractVillager merchant) {
        this.merchant = merchant;
    }

    public AbstractVillager getEntity() {
        return merchant;
    }
}
