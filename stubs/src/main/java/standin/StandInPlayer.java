// Stand-in for a Bukkit server (stubs/), not part of the plugin.
package standin;

import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** The one online player, who holds no permission; what is sent to him is printed. */
final class StandInPlayer extends StandInEntity implements Player {

    private final String name;
    private final PrintStream out;

    StandInPlayer(String name, Location location, PrintStream out) {
        super(new ServerEntity(), location);
        this.name = name;
        this.out = out;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Always false; on Bukkit a player holds permissions whose default is true.
        return false;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }
}
