/*
 * Runs a bounty-hunting plugin. On enable it requires a Vault economy provider, adds two crafting
 * recipes, registers three listeners and six command executors, loads hunters and bounties from
 * YAML files and prepares config.yml. Its static fields are shared state that the commands and
 * listeners reach through static getters, so those getters return usable values only after
 * onEnable has set them. Hunter membership lives in a UUID list and bounties in a UUID-to-amount
 * map, and each change made through the add, remove and set methods rewrites the matching file.
 * Every call to addBounty or setBounty also strips the player's hunter status.
 */
package me.zenvora.bountyhunting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.zenvora.bountyhunting.commands.Bountytop;
import me.zenvora.bountyhunting.commands.Claimbounty;
import me.zenvora.bountyhunting.commands.DeregisterBH;
import me.zenvora.bountyhunting.commands.Getbounty;
import me.zenvora.bountyhunting.commands.Paybail;
import me.zenvora.bountyhunting.commands.RegisterBH;
import me.zenvora.bountyhunting.listeners.KillEventListener;
import me.zenvora.bountyhunting.listeners.PlayerInteractAtEntityEventListener;
import me.zenvora.bountyhunting.listeners.PrepareItemCraftEventListener;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class BountyHunting extends JavaPlugin {

    /**
     * Set in onEnable only after the economy check passes, and cleared in onDisable, so getPlugin
     * returns null if Vault was missing.
     */
    private static Plugin plugin;
    /**
     * Assigned at the end of createConfig's try block, so it stays null if that method throws
     * before reaching the assignment.
     */
    private static FileConfiguration config;
    private static Economy economy;
    /**
     * The data folder as a path string; bounties.yml and bountyhunters.yml are resolved against
     * it.
     */
    private static String pluginDataFolder;
    /**
     * In-memory hunter roster, loaded from bountyhunters.yml and written back by saveHunters after
     * each change.
     */
    private static List<UUID> bountyHunters = new ArrayList<>();
    /**
     * Bounty amount per player UUID, loaded from bounties.yml; getBounty adds a 0 entry for a
     * player who has no entry yet.
     */
    private static Map<UUID, Double> bounties = new HashMap<>();

    public void onEnable() {

        // Vault is checked first: on failure the plugin disables itself and returns before plugin,
        // recipes, listeners, commands or data are set up.
        if (!setupEconomy()) {
            this.getLogger().severe("Disabled due to no Vault dependency found!");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        plugin = this;
        // Stored before initializeBounties, which resolves both data files against this path.
        pluginDataFolder = this.getDataFolder().toString();

        // Create new recipes
        createRecipes();

        // Register events
        registerEvents(this, new PrepareItemCraftEventListener(), new KillEventListener(), new PlayerInteractAtEntityEventListener());

        // Register commands
        getCommand("registerbh").setExecutor(new RegisterBH());
        getCommand("deregisterbh").setExecutor(new DeregisterBH());
        getCommand("paybail").setExecutor(new Paybail());
        getCommand("getbounty").setExecutor(new Getbounty());
        getCommand("bountytop").setExecutor(new Bountytop());
        getCommand("claimbounty").setExecutor(new Claimbounty());

        // Setup bounties
        initializeBounties();

        // Load configs
        createDataFolder();
        createConfig();
    }

    public void onDisable() {
        // Only the two recipes added by createRecipes are removed.
        this.getServer().removeRecipe(new NamespacedKey(this, "cuffs"));
        this.getServer().removeRecipe(new NamespacedKey(this, "handCuffs"));
        plugin = null;
    }

    /**
     * Registers each given listener with the plugin manager under the given plugin.
     */
    private static void registerEvents(Plugin plugin, Listener... listeners) {
        for (Listener listener : listeners) {
            Bukkit.getServer().getPluginManager().registerEvents(listener, plugin);
        }
    }

    // Get the plugin instance and its config
    public static Plugin getPlugin() {
        return plugin;
    }
    public static FileConfiguration getPluginConfig() { return config; }

    private void createConfig() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }

            File file = new File(getDataFolder(), "config.yml");

            if (!file.exists()) {
                this.getLogger().info("config.yml not found, creating!");
                this.saveDefaultConfig();
            } else {
                double configVersion = this.getConfig().getDouble("pluginVersion");
                PluginDescriptionFile pdf =this.getDescription();

                // The stored pluginVersion is read as a double and compared in its string form, so
                // 1.0 becomes "1.0" and matches only a plugin version written exactly that way;
                // any mismatch deletes the file and writes the bundled default again, discarding
                // edits.
                if (Double.toString(configVersion).equals(pdf.getVersion())) {
                    this.getLogger().info("config.yml found, loading!");
                } else {
                    this.getLogger().info("config.yml found but outdated, creating newer version!");
                    file.delete();
                    this.saveDefaultConfig();
                }
            }
            // Assigned after both branches, so getPluginConfig sees either the loaded file or the
            // freshly written default.
            config = this.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds two recipes whose keys, "cuffs" and "handCuffs", must match the keys that onDisable
     * removes.
     */
    private void createRecipes() {

        // Create the cuffs
        ItemStack cuffs = new ItemStack(Material.LEAD, 2);
        ItemMeta cuffMeta = cuffs.getItemMeta();
        cuffMeta.setDisplayName("§eSingle cuff");
        cuffMeta.setLore(Arrays.asList("A single handcuff link"));
        cuffs.setItemMeta(cuffMeta);
        ShapedRecipe srCuffs = new ShapedRecipe(new NamespacedKey(this, "cuffs"), cuffs);
        // Five iron ingots form a ring with iron bars in the bottom-right slot, and the recipe
        // yields two leads named Single cuff.
        srCuffs.shape(" % ", "% %", " %*");
        srCuffs.setIngredient('*', Material.IRON_BARS);
        srCuffs.setIngredient('%', Material.IRON_INGOT);

        // Create the handcuffs
        ItemStack handCuffs = new ItemStack(Material.TRIPWIRE_HOOK, 1);
        ItemMeta handCuffMeta = handCuffs.getItemMeta();
        handCuffMeta.setDisplayName("§6Handcuffs");
        handCuffMeta.setLore(Arrays.asList("A pair of handcuffs"));
        handCuffs.setItemMeta(handCuffMeta);
        // Shapeless: one iron bars plus two leads in any slots give one tripwire hook named
        // Handcuffs.
        ShapelessRecipe srHandCuffs = new ShapelessRecipe(new NamespacedKey(this, "handCuffs"), handCuffs);
        srHandCuffs.addIngredient(1, Material.IRON_BARS);
        srHandCuffs.addIngredient(2, Material.LEAD);

        this.getServer().addRecipe(srCuffs);
        this.getServer().addRecipe(srHandCuffs);
    }

    /**
     * Returns false when the Vault plugin is absent or no Economy service is registered; otherwise
     * it keeps the provider in the static economy field.
     */
    private boolean setupEconomy() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return (economy != null);
    }

    /**
     * Makes sure the data folder exists and creates each data file only when it is missing, so
     * existing data is not overwritten here. Each step has its own try, so a failure in one does
     * not stop the next.
     */
    private void createDataFolder() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }
            File dir = new File(getPluginDataFolder());
            dir.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File bountiesFile = new File(getPluginDataFolder(), "bounties.yml");

            if (!bountiesFile.exists()) {
                this.getLogger().info("bounties.yml not found, creating!");
                bountiesFile.createNewFile();
                FileConfiguration bountyConfig = YamlConfiguration.loadConfiguration(bountiesFile);
                bountyConfig.save(bountiesFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            File bountyHuntersFile = new File(getPluginDataFolder(), "bountyhunters.yml");

            if (!bountyHuntersFile.exists()) {
                this.getLogger().info("bountyhunters.yml not found, creating!");
                bountyHuntersFile.createNewFile();

                FileConfiguration huntersConfig = YamlConfiguration.loadConfiguration(bountyHuntersFile);
                // Seeds an empty hunters list so the file already has the key that
                // initializeBounties and saveHunters use.
                huntersConfig.set("hunters", new ArrayList<String>());
                huntersConfig.save(bountyHuntersFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the in-memory list and map from the two files; each stored string must be a valid
     * UUID, or UUID.fromString throws.
     */
    private static void initializeBounties() {
        File bountyHuntersFile = new File(getPluginDataFolder(), "bountyhunters.yml");
        FileConfiguration huntersConfig = YamlConfiguration.loadConfiguration(bountyHuntersFile);
        List<String> bountyHuntersList = huntersConfig.getStringList("hunters");

        for(String uuid : bountyHuntersList) {
            bountyHunters.add(UUID.fromString(uuid));
        }

        File bountiesFile = new File(getPluginDataFolder(), "bounties.yml");
        FileConfiguration bountyConfig = YamlConfiguration.loadConfiguration(bountiesFile);
        // Top-level keys only: each key is a player UUID and its value is that player's bounty
        // amount.
        Set<String> keys = bountyConfig.getKeys(false);

        for(String key : keys) {
            bounties.put(UUID.fromString(key), bountyConfig.getDouble(key));
        }
    }

    private static String getPluginDataFolder() {
        return pluginDataFolder;
    }

    public static Economy getEconomy() {
        return economy;
    }

    // Bounty Hunter related methods
    public static List<UUID> getBountyHunters() {
        return bountyHunters;
    }

    /**
     * Adds only if absent, so a UUID never enters the list twice; a new entry is broadcast to the
     * server and saved at once.
     */
    public static void addBountyHunter(Player bountyHunter) {
        if (!bountyHunters.contains(bountyHunter.getUniqueId())) {
            bountyHunters.add(bountyHunter.getUniqueId());
            BountyHunting.getPlugin().getServer().broadcastMessage("§e" + bountyHunter.getPlayerListName() + "§6 has registered as a Bounty Hunter!");
            saveHunters();
        }
    }

    public static boolean isBountyHunter(Player bountyHunter) {
        return bountyHunters.contains(bountyHunter.getUniqueId());
    }

    /**
     * Mirror of addBountyHunter: it acts only when the player is listed, then broadcasts and
     * saves.
     */
    public static void removeBountyHunter(Player bountyHunter) {
        if (bountyHunters.contains(bountyHunter.getUniqueId())) {
            bountyHunters.remove(bountyHunter.getUniqueId());
            BountyHunting.getPlugin().getServer().broadcastMessage("§e" + bountyHunter.getPlayerListName() + "§6 is no longer a Bounty Hunter!");
            saveHunters();
        }
    }

    // Bounty related methods
    public static double getBounty(Player player) {
        // A missing entry makes get return null, and unboxing it to double throws
        // NullPointerException; the catch then stores 0 in memory, not on disk, and returns 0.
        // With a null player the catch's own getUniqueId call throws again, so the exception
        // leaves this method.
        try {
            return bounties.get(player.getUniqueId());
        } catch (NullPointerException e) {
            bounties.put(player.getUniqueId(), (double) 0);
            return 0.0;
        }
    }

    public static void addBounty(Player player, double amount) {
        // Clamped at 0: with a bounty of 50 and an amount of -80 the result is 0, not -30. The
        // getBounty call here also creates the entry if it was missing.
        bounties.put(player.getUniqueId(), Math.max(getBounty(player) + amount, 0));
        revokeBountyHunterStatus(player);
        saveBounties();
    }

    public static void setBounty(Player player, double bounty) {
        // replace only updates an existing key, so a player with no map entry gets none here; the
        // callers in this document call getBounty first, which creates the entry.
        bounties.replace(player.getUniqueId(), Math.max(bounty, 0));
        revokeBountyHunterStatus(player);
        saveBounties();
    }

    public static Map<UUID, Double> getAllBounties() {
        return bounties;
    }

    // Save bounty and bounty hunters to data files
    private static void saveBounties() {
        File bountiesFile = new File(getPluginDataFolder(), "bounties.yml");
        FileConfiguration bountyConfig = YamlConfiguration.loadConfiguration(bountiesFile);
        // Loads the current file and overwrites one key per map entry, then saves the whole file.
        for (Map.Entry pair : bounties.entrySet()) {
            bountyConfig.set(pair.getKey().toString(), pair.getValue());
        }
        try {
            bountyConfig.save(bountiesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the hunters list in the file with the current roster converted to strings.
     */
    private static void saveHunters() {
        File bountyHuntersFile = new File(getPluginDataFolder(), "bountyhunters.yml");
        FileConfiguration huntersConfig = YamlConfiguration.loadConfiguration(bountyHuntersFile);
        List<String> hunters = new ArrayList<>();
        for (UUID uuid : bountyHunters) {
            hunters.add(uuid.toString());
        }
        huntersConfig.set("hunters", hunters);
        try {
            huntersConfig.save(bountyHuntersFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Revokes a player's Bounty Hunter status when their bounty changes
    private static void revokeBountyHunterStatus(Player player) {

        // Called after every addBounty or setBounty, so a hunter whose bounty is raised, set or
        // zeroed loses the role, gets this private message and also triggers the server broadcast
        // from removeBountyHunter.
        if (BountyHunting.isBountyHunter(player)) {
            player.sendMessage("§cYour Bounty Hunter status has been revoked!");
            BountyHunting.removeBountyHunter(player);
        }
    }
}
