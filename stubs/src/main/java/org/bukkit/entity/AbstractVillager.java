// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.inventory.MerchantRecipe;

/** A villager or wandering trader. */
public interface AbstractVillager extends Entity {

    /** The live list of trades: changes to it or to its trades change the merchant. */
    List<MerchantRecipe> getRecipes();
}
