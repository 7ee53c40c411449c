// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** A player right-clicks an entity. */
public class PlayerInteractEntityEvent {

    private final Player player;
    private final Entity clicked;

    /**
     * No hand and no cancelling here, unlike Bukkit's event.
     */
    public PlayerInteractEntityEvent(Player player, Entity clicked) {
        this.player = player;
        this.clicked = clicked;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getRightClicked() {
        return clicked;
    }
}
