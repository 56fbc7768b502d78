// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInPlayer;

/** The server's state: players, worlds, recipes, commands, events, tasks and services. */
public class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final CommandSender console;

    public Server(PrintStream out) {
        this.out = out;
        this.console = message -> print("[console] " + message);
        Bukkit.server = this;
    }

    /** Prints one line of the server's output. */
    public void print(String line) {
        out.println(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /**
     * Bukkit gives null for a world that is not loaded; this stub creates and keeps a World for
     * any new name.
     */
    public World getWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** The player of this name, online or not; the server remembers each name it is given. */
    public StandInPlayer getPlayerRecord(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(this, name));
    }

    public List<Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (StandInPlayer player : players.values()) {
            if (player.isOnline()) {
                online.add(player);
            }
        }
        return online;
    }

    public Player getPlayerExact(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayer(UUID id) {
        return getOfflinePlayer(id).getPlayer();
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return new StandInPlayer(this, null, id);
    }

    public void broadcastMessage(String message) {
        print("[broadcast] " + message);
    }

    public void addRecipe(Recipe recipe) {
        recipes.add(recipe);
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.removeIf(recipe -> recipe.getKey().equals(key));
    }

    public List<Recipe> getRecipes() {
        return recipes;
    }

    public void addCommand(String name, PluginCommand command) {
        commands.put(name.toLowerCase(), command);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs a command line without its slash; false when no plug-in holds the command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Unlike Bukkit, this stub echoes each console-dispatched command as a [console] line,
        // which the tests read.
        if (sender == console) {
            print("[console] /" + commandLine);
        }
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        // Only plug-in commands run here. Server commands such as effect, kick or ban, which
        // Bukkit would carry out, only return false after the echo.
        if (command == null) {
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        command.execute(sender, words[0], args);
        return true;
    }
}
