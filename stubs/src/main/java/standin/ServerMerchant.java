// Stand-in for a Bukkit server (stubs/), not part of the plugin.
package standin;

import java.util.ArrayList;

import org.bukkit.inventory.MerchantRecipe;

/** The server-side object behind a villager or wandering trader: it owns the trade list. */
public class ServerMerchant extends ServerEntity {

    private final Offers offers = new Offers();

    public Offers getOffers() {
        return offers;
    }

    /** The server's own list type for trades. */
    public static final class Offers extends ArrayList<MerchantRecipe> {
    }
}
