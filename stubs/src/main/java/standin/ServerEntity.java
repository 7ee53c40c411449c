// Stand-in for a Bukkit server (stubs/), not part of the plugin.
package standin;

import java.util.UUID;

/** The server-side object behind an entity. */
public class ServerEntity {

    private final UUID id = UUID.randomUUID();

    public UUID getUniqueID() {
        return id;
    }
}
