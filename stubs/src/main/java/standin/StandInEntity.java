// Stand-in for a Bukkit server (stubs/), not part of the plugin.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

/** An entity of the stand-in server: the API view of a server-side object. */
public abstract class StandInEntity implements Entity {

    private final ServerEntity handle;
    private final Location location;
    private final DataContainer data = new DataContainer();

    StandInEntity(ServerEntity handle, Location location) {
        this.handle = handle;
        this.location = location;
    }

    /** The server-side object, which a plugin for servers before 1.14 reaches through reflection. */
    public final ServerEntity getHandle() {
        return handle;
    }

    @Override
    public Location getLocation() {
        // The same Location every call, so changing it moves this entity; Bukkit returns a new
        // copy.
        return location;
    }

    @Override
    public UUID getUniqueId() {
        return handle.getUniqueID();
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
