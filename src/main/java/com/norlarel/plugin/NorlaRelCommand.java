/*
 * Handles /norlarel reload and /norlarel config, each guarded by its own permission. Every branch
 * returns true, so Bukkit never prints its own usage text. The config branch checks one option and
 * writes it into the shared Settings or into PluginConfig. It then saves and confirms, while bad
 * input gets an invalid-argument message followed by a usage line. Tab completion offers the same
 * options under the same permissions, filtered by what has been typed so far.
 */
package com.norlarel.plugin;

import com.norlarel.core.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/**
 * Handles {@code /norlarel}. All output comes from {@link Messages}.
 *
 * <ul>
 *   <li>{@code /norlarel reload}</li>
 *   <li>{@code /norlarel config <option> <value...>}</li>
 * </ul>
 */
final class NorlaRelCommand implements TabExecutor {

    /**
     * These are the display spellings used in usage text and completion. handleConfig switches on
     * the lowercased form, so any new key also needs a matching case there.
     */
    private static final List<String> CONFIG_KEYS = Arrays.asList(
            "maxTrades", "reloadTime", "disablePricePenalty",
            "allowTravellingMerchants", "uninstallMode",
            "villagerBlacklist", "lang");
    /**
     * Completions for the three boolean options, which share one case in handleConfig.
     */
    private static final List<String> BOOLEANS = Arrays.asList("true", "false");

    private final NorlaRel plugin;

    NorlaRelCommand(NorlaRel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Messages msg = plugin.messages();
        // With no arguments, sub is "", which falls through to the usage or no-permission branch
        // at the end.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);

        if (sub.equals("reload")) {
            if (!sender.hasPermission("norlarel.reload")) {
                msg.send(sender, "no-permission");
                return true;
            }
            msg.send(sender, "reloading");
            plugin.reloadAll();
            // reloadAll reloads this same Messages object. "reloading" is therefore sent in the
            // old language and "reloaded" in any newly configured one.
            plugin.messages().send(sender, "reloaded");
            return true;
        }

        if (sub.equals("config")) {
            if (!sender.hasPermission("norlarel.config")) {
                msg.send(sender, "no-permission");
                return true;
            }
            handleConfig(sender, label, args);
            return true;
        }

        // For an unknown or missing subcommand, the usage line is shown only to senders who hold
        // at least one of the two permissions.
        if (sender.hasPermission("norlarel.config") || sender.hasPermission("norlarel.reload")) {
            usage(sender, "/" + label + " <config|reload>");
        } else {
            msg.send(sender, "no-permission");
        }
        return true;
    }

    private void handleConfig(CommandSender sender, String label, String[] args) {
        Settings settings = plugin.settings();
        PluginConfig config = plugin.pluginConfig();

        if (args.length < 2) {
            usage(sender, "/" + label + " config <" + String.join("|", CONFIG_KEYS) + ">");
            return;
        }

        // Lowercasing lets "MaxTrades", "maxtrades" and "MAXTRADES" all reach the same case.
        String key = args[1].toLowerCase(Locale.ROOT);
        switch (key) {
            case "maxtrades": {
                String usage = "/" + label + " config maxTrades <infinite|number>";
                if (args.length < 3) {
                    usage(sender, usage);
                    return;
                }
                String value = args[2].trim();
                if (value.equalsIgnoreCase("infinite")) {
                    // "infinite" is stored as Integer.MAX_VALUE rather than as a special value.
                    settings.maxTrades = Integer.MAX_VALUE;
                } else {
                    int parsed;
                    try {
                        parsed = Integer.parseInt(value);
                    } catch (NumberFormatException ignored) {
                        // Unparseable text becomes -1, so it is rejected by the same check as zero
                        // and negatives. For example, "abc" becomes -1 and is rejected, "0" is
                        // rejected, and "5" is stored.
                        parsed = -1;
                    }
                    if (parsed <= 0) {
                        invalid(sender, value, usage);
                        return;
                    }
                    settings.maxTrades = parsed;
                }
                saved(sender);
                return;
            }

            case "reloadtime": {
                String usage = "/" + label + " config reloadTime <number> [seconds|minutes|hours|days] | instant";
                if (args.length < 3) {
                    usage(sender, usage);
                    return;
                }
                // All remaining arguments are joined, so "5 minutes" arrives as one value.
                // Settings.parseDuration only validates it; the text as typed goes to
                // config.setReloadTime, unlike maxTrades, which writes Settings directly.
                String value = join(args, 2);
                if (Settings.parseDuration(value) == null) {
                    invalid(sender, value, usage);
                    return;
                }
                config.setReloadTime(value);
                saved(sender);
                return;
            }

            case "disablepricepenalty":
            case "allowtravellingmerchants":
            case "uninstallmode": {
                // A missing argument and any word other than true or false both give null. The
                // usage line echoes the option name exactly as it was typed.
                Boolean value = args.length >= 3 ? parseBoolean(args[2]) : null;
                if (value == null) {
                    invalid(sender, args.length >= 3 ? args[2] : "",
                            "/" + label + " config " + args[1] + " <true|false>");
                    return;
                }
                if (key.equals("disablepricepenalty")) {
                    settings.disablePricePenalty = value;
                } else if (key.equals("allowtravellingmerchants")) {
                    settings.allowTravellingMerchants = value;
                } else {
                    settings.uninstallMode = value;
                }
                saved(sender);
                return;
            }

            case "villagerblacklist": {
                String usage = "/" + label + " config villagerBlacklist <add|remove|list> [profession|uuid|x,y,z|world,x,y,z]";
                String action = args.length >= 3 ? args[2].toLowerCase(Locale.ROOT) : "";
                // "list" needs no further argument. The entries are copied before sorting, so the
                // blacklist itself is not reordered.
                if (action.equals("list")) {
                    List<String> list = new ArrayList<>(settings.villagerBlacklist);
                    Collections.sort(list);
                    if (list.isEmpty()) {
                        plugin.messages().send(sender, "blacklist-empty");
                    } else {
                        plugin.messages().send(sender, "blacklist-list", "list", String.join(", ", list));
                    }
                    return;
                }
                // Because && binds tighter than ||, this reads as (neither add nor remove) or
                // (fewer than four arguments).
                if (!action.equals("add") && !action.equals("remove") || args.length < 4) {
                    usage(sender, usage);
                    return;
                }
                // The entry is joined from the fourth argument onward and normalised by
                // Settings.normalizeBlacklistEntry, where null means it was not recognised.
                String raw = join(args, 3);
                String entry = Settings.normalizeBlacklistEntry(raw);
                boolean present = entry != null && settings.villagerBlacklist.contains(entry);
                boolean adding = action.equals("add");
                // adding == present rejects adding an entry that is already listed (true == true)
                // and removing one that is absent (false == false).
                if (entry == null || adding == present) {
                    invalid(sender, raw, usage);
                    return;
                }
                if (adding) {
                    settings.villagerBlacklist.add(entry);
                } else {
                    settings.villagerBlacklist.remove(entry);
                }
                saved(sender);
                return;
            }

            case "lang": {
                String usage = "/" + label + " config lang <" + String.join("|", Messages.LANGUAGES) + ">";
                String code = args.length >= 3 ? matchLanguage(args[2]) : null;
                if (code == null) {
                    invalid(sender, args.length >= 3 ? args[2] : "", usage);
                    return;
                }
                // This path does not go through saved(). It saves, reloads messages with the new
                // code and then confirms, so "config-saved" appears in the newly chosen language.
                config.setLang(code);
                config.save();
                plugin.messages().load(code);
                plugin.messages().send(sender, "config-saved");
                return;
            }

            default:
                // The unknown option is echoed exactly as it was typed.
                invalid(sender, args[1], "/" + label + " config <" + String.join("|", CONFIG_KEYS) + ">");
        }
    }

    private void saved(CommandSender sender) {
        // The config is written to disk before the confirmation is sent.
        plugin.pluginConfig().save();
        plugin.messages().send(sender, "config-saved");
    }

    private void usage(CommandSender sender, String usage) {
        plugin.messages().send(sender, "invalid-usage", "usage", usage);
    }

    private void invalid(CommandSender sender, String arg, String usage) {
        plugin.messages().send(sender, "invalid-argument", "arg", arg);
        usage(sender, usage);
    }

    /**
     * Returns the canonical spelling from LANGUAGES, for example "DE_de" gives "de_DE", or null
     * when the code is not listed.
     */
    private static String matchLanguage(String code) {
        for (String known : Messages.LANGUAGES) {
            if (known.equalsIgnoreCase(code)) {
                return known;
            }
        }
        return null;
    }

    /**
     * Joins the arguments with single spaces. It returns "" when from is at or past the end.
     */
    private static String join(String[] args, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append(args[i]);
        }
        return b.toString();
    }

    /**
     * This is stricter than Boolean.parseBoolean, which turns any other word into false; here any
     * other word gives null so the caller can reject it.
     */
    private static Boolean parseBoolean(String s) {
        if (s.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (s.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        return null;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options;
        if (args.length == 1) {
            options = new ArrayList<>();
            if (sender.hasPermission("norlarel.config")) {
                options.add("config");
            }
            if (sender.hasPermission("norlarel.reload")) {
                options.add("reload");
            }
        } else if (args[0].equalsIgnoreCase("config") && sender.hasPermission("norlarel.config")) {
            if (args.length == 2) {
                options = CONFIG_KEYS;
            } else if (args.length == 3) {
                String key = args[1].toLowerCase(Locale.ROOT);
                if (key.equals("maxtrades")) {
                    options = Arrays.asList("infinite", "1000", "100", "10");
                } else if (key.equals("reloadtime")) {
                    options = Arrays.asList("instant", "30", "60", "5.5", "10");
                } else if (key.equals("villagerblacklist")) {
                    options = Arrays.asList("add", "remove", "list");
                } else if (key.equals("lang")) {
                    options = Messages.LANGUAGES;
                } else {
                    options = BOOLEANS;
                }
            } else if (args.length == 4 && args[1].equalsIgnoreCase("reloadTime")) {
                options = Arrays.asList("seconds", "minutes", "hours", "days");
            } else if (args.length == 4 && args[1].equalsIgnoreCase("villagerBlacklist")) {
                options = new ArrayList<>();
                if (args[2].equalsIgnoreCase("remove")) {
                    // remove suggests the entries exactly as stored. add suggests, lowercased,
                    // only those professions that are not already listed.
                    options.addAll(plugin.settings().villagerBlacklist);
                } else if (args[2].equalsIgnoreCase("add")) {
                    for (String p : Settings.PROFESSIONS) {
                        if (!plugin.settings().villagerBlacklist.contains(p)) {
                            options.add(p.toLowerCase(Locale.ROOT));
                        }
                    }
                }
            } else {
                options = Collections.emptyList();
            }
        } else {
            options = Collections.emptyList();
        }

        // Options are kept when they start with the argument currently being typed, ignoring case.
        // An empty last argument keeps every option.
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String o : options) {
            if (o.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                out.add(o);
            }
        }
        return out;
    }
}
