// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.entity;

/** The wandering trader. */
public interface WanderingTrader extends AbstractVillager {
}
