// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.NamespacedKey;

/** A villager with a profession. */
public interface Villager extends AbstractVillager {

    Profession getProfession();

    /** A villager's profession. */
    enum Profession {
        NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER,
        LEATHERWORKER, LIBRARIAN, MASON, NITWIT, SHEPHERD, TOOLSMITH, WEAPONSMITH;

        /** The game's id, such as {@code minecraft:farmer}. */
        public NamespacedKey getKey() {
            return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
        }
    }
}
