// Stand-in for a Bukkit server (stubs/), not part of the plugin.
package standin;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.inventory.MerchantRecipe;

/** A merchant; its recipes are the live trade list of its server-side object. */
abstract class StandInMerchant extends StandInEntity implements AbstractVillager {

    StandInMerchant(Location location) {
        super(new ServerMerchant(), location);
    }

    @Override
    public List<MerchantRecipe> getRecipes() {
        // The live list, which can be changed; Bukkit returns an unmodifiable view.
        return ((ServerMerchant) getHandle()).getOffers();
    }

    /** A villager with a profession. */
    static final class VillagerEntity extends StandInMerchant implements Villager {

        private final Profession profession;

        VillagerEntity(Profession profession, Location location) {
            super(location);
            this.profession = profession;
        }

        @Override
        public Profession getProfession() {
            return profession;
        }
    }

    /** A wandering trader. */
    static final class TraderEntity extends StandInMerchant implements WanderingTrader {

        TraderEntity(Location location) {
            super(location);
        }
    }
}
