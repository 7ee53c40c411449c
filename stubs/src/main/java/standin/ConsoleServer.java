// Stand-in for a Bukkit server (stubs/), not part of the plugin: it loads one plugin the way a
// server does and runs console lines against it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

/**
 * A console server with one plugin. Console lines: {@code /command} runs as the console, which
 * holds every permission; {@code player /command} runs as the player Steve, who holds none;
 * {@code tab /partial line} prints the console's completions; {@code stop} ends the server.
 * Merchants: {@code spawn villager <profession> <x> <y> <z> <maxUses>...},
 * {@code spawn trader <x> <y> <z> <maxUses>...} (one trade per max uses), then, by the number that
 * spawn prints, {@code click <n>} (Steve right-clicks it), {@code trade <n> <i>} (Steve uses trade
 * i once), {@code learn <n> <maxUses>} (it learns a trade) and {@code show <n>}.
 */
public final class ConsoleServer implements Server, PluginManager {

    /** The API classes that a server before 1.14 does not have. */
    static final List<String> MISSING_BEFORE_1_14 = Arrays.asList(
            "org.bukkit.persistence.PersistentDataHolder", "org.bukkit.entity.AbstractVillager",
            "org.bukkit.inventory.MerchantRecipe", "net.md_5.bungee.api.ChatColor");

    private final File folder;
    private final boolean legacy;
    private final PrintStream out;
    private final World world = () -> "world";
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final List<StandInMerchant> merchants = new ArrayList<>();
    private final CommandSender console;
    private final StandInPlayer steve;
    private PluginClassLoader loader;
    private JavaPlugin plugin;

    /**
     * @param folder the server's folder, which holds plugins/
     * @param legacy act as a server before 1.14
     */
    public ConsoleServer(File folder, boolean legacy, PrintStream out) {
        this.folder = folder;
        this.legacy = legacy;
        this.out = out;
        this.steve = new StandInPlayer("Steve", new Location(world, 0, 64, 0), out);
        this.console = new CommandSender() {
            // True for every name here; on Bukkit a permission whose default is false is not held
            // even by the console.
            @Override public boolean hasPermission(String name) { return true; }
            @Override public void sendMessage(String message) { out.println(message); }
        };
    }

    /** {@code java -jar bukkit-stand-in.jar [--legacy] <plugin jar or classes folder>}, then console lines. */
    public static void main(String[] args) throws Exception {
        boolean legacy = args.length > 0 && args[0].equals("--legacy");
        if (args.length != (legacy ? 2 : 1)) {
            System.err.println("Usage: java -jar bukkit-stand-in.jar [--legacy] <plugin jar or classes folder>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        ConsoleServer server = new ConsoleServer(new File("."), legacy, out);
        server.start(new File(args[args.length - 1]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.handle(line)) {
            // one line at a time until stop or the end of input
        }
        server.stop();
    }

    /** Loads the plugin from its jar or classes folder and enables it. */
    public void start(File pluginPath) throws IOException, ReflectiveOperationException {
        loader = new PluginClassLoader(pluginPath, ConsoleServer.class.getClassLoader(),
                legacy ? MISSING_BEFORE_1_14 : Collections.<String>emptyList());
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + plugin.getName() + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override public void flush() { out.flush(); }

            @Override public void close() { }
        });
        plugin = loader.load(this, new File(folder, "plugins"), logger);
        plugin.onEnable();
    }

    /** Disables the plugin. */
    public void stop() throws IOException {
        plugin.onDisable();
        loader.close();
    }

    /** Runs one console line; false when it stops the server. */
    public boolean handle(String line) {
        String text = line.replaceAll("^\\s+", "");
        try {
            if (text.trim().equals("stop")) {
                return false;
            } else if (text.startsWith("/")) {
                command(console, text.substring(1));
            } else if (text.startsWith("player /")) {
                command(steve, text.substring("player /".length()));
            } else if (text.startsWith("tab /")) {
                out.println(String.join(", ", tabComplete(text.substring("tab /".length()))));
            } else if (!text.trim().isEmpty()) {
                merchantLine(text.trim().split("\\s+"));
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
        return true;
    }

    private void command(CommandSender sender, String text) {
        String[] parts = text.trim().split(" +");
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + parts[0]);
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The last word is completed; a line ending in a space completes an empty word. */
    private List<String> tabComplete(String text) {
        String[] parts = text.split(" ", -1);
        PluginCommand command = plugin.getCommand(parts[0]);
        if (parts.length < 2 || command == null) {
            return Collections.emptyList();
        }
        return command.tabComplete(console, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void merchantLine(String[] words) {
        switch (words[0]) {
            case "spawn": {
                boolean villager = words.length > 1 && words[1].equals("villager");
                int at = villager ? 3 : 2; // the first coordinate
                if (words.length < at + 4 || !villager && !words[1].equals("trader")) {
                    out.println("Usage: spawn villager <profession> <x> <y> <z> <maxUses>... | spawn trader <x> <y> <z> <maxUses>...");
                    return;
                }
                Location location = new Location(world, Double.parseDouble(words[at]),
                        Double.parseDouble(words[at + 1]), Double.parseDouble(words[at + 2]));
                StandInMerchant merchant = villager
                        ? new StandInMerchant.VillagerEntity(Villager.Profession.valueOf(words[2].toUpperCase(Locale.ROOT)), location)
                        : new StandInMerchant.TraderEntity(location);
                for (int i = at + 3; i < words.length; i++) {
                    merchant.getRecipes().add(new MerchantRecipe(Integer.parseInt(words[i])));
                }
                merchants.add(merchant);
                out.println("spawned " + merchants.size() + " " + merchant.getUniqueId());
                return;
            }
            case "click":
                callEvent(new PlayerInteractEntityEvent(steve, merchant(words[1])));
                return;
            case "trade": {
                int i = Integer.parseInt(words[2]);
                MerchantRecipe recipe = merchant(words[1]).getRecipes().get(i);
                if (recipe.getUses() >= recipe.getMaxUses()) {
                    out.println("out of stock");
                    return;
                }
                recipe.setUses(recipe.getUses() + 1);
                // Demand rises by one per trade here; in the game, demand changes only when the
                // merchant restocks, from the uses since the last restock.
                recipe.setDemand(recipe.getDemand() + 1);
                show(i, recipe);
                return;
            }
            case "learn": {
                StandInMerchant merchant = merchant(words[1]);
                MerchantRecipe learned = new MerchantRecipe(Integer.parseInt(words[2]));
                callEvent(new VillagerAcquireTradeEvent(merchant, learned));
                // Always added once the handlers have run; Bukkit leaves the trade out when the
                // event is cancelled.
                merchant.getRecipes().add(learned);
                show(merchant.getRecipes().size() - 1, learned); // as the plugin left it
                return;
            }
            case "show": {
                List<MerchantRecipe> recipes = merchant(words[1]).getRecipes();
                for (int i = 0; i < recipes.size(); i++) {
                    show(i, recipes.get(i));
                }
                return;
            }
            default:
                out.println("Unknown console line: " + String.join(" ", words));
        }
    }

    /** Merchant n, counting from 1 in spawn order. */
    private StandInMerchant merchant(String n) {
        return merchants.get(Integer.parseInt(n) - 1);
    }

    private void show(int i, MerchantRecipe recipe) {
        out.println(i + " uses=" + recipe.getUses() + " maxUses=" + recipe.getMaxUses() + " demand=" + recipe.getDemand());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public String getBukkitVersion() {
        // A fixed string chosen by --legacy, not a running server's version.
        return legacy ? "1.12.2-R0.1-SNAPSHOT" : "1.20.4-R0.1-SNAPSHOT";
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // The owner is ignored; Bukkit throws when that plugin is not enabled.
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Walks declared methods of every superclass and takes any one-parameter method;
                // Bukkit takes public methods plus the class's own declared ones, and logs a
                // method whose parameter is not an event.
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true); // listener classes may be package-private
                    // Keyed by method, so a second listener of the same class replaces the first;
                    // Bukkit keeps both.
                    handlers.put(m, listener);
                }
            }
        }
    }

    /** Hands the event to every registered handler that takes its type. */
    private void callEvent(Object event) {
        // Registration order; Bukkit orders handlers by priority.
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            Method m = handler.getKey();
            if (!m.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                m.invoke(handler.getValue(), event);
            } catch (InvocationTargetException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
