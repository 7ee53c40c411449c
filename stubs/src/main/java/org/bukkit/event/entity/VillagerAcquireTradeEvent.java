// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.event.entity;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.inventory.MerchantRecipe;

/** A merchant is learning a trade; the server adds it to the merchant's list after this event. */
public class VillagerAcquireTradeEvent {

    private final AbstractVillager merchant;
    /**
     * The recipe is final, with no setRecipe and no cancelling, unlike Bukkit's event.
     */
    private final MerchantRecipe recipe;

    public VillagerAcquireTradeEvent(AbstractVillager merchant, MerchantRecipe recipe) {
        this.merchant = merchant;
        this.recipe = recipe;
    }

    public AbstractVillager getEntity() {
        return merchant;
    }

    public MerchantRecipe getRecipe() {
        return recipe;
    }
}
