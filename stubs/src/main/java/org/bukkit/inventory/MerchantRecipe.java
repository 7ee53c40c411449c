// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.inventory;

/** One trade of a merchant. */
public class MerchantRecipe {

    private int uses;
    private int maxUses;
    private int demand;

    /**
     * Takes only max uses, with no result item as Bukkit's constructor takes.
     */
    public MerchantRecipe(int maxUses) {
        this.maxUses = maxUses;
    }

    public int getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void setMaxUses(int maxUses) {
        this.maxUses = maxUses;
    }

    /** How much the price rises from trading a lot. */
    public int getDemand() {
        return demand;
    }

    public void setDemand(int demand) {
        this.demand = demand;
    }
}
