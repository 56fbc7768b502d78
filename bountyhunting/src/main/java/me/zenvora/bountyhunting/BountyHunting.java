package me.zenvora.bountyhunting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
import org.bukkit.OfflinePlayer;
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

    private static Plugin plugin; //We wanna use the Plugin instance everywhere...
    private static FileConfiguration config; //And do the same thing for config
    private static Economy economy; //As well as our economy!
    private static String pluginDataFolder; //Not to mention the data folder the plugin uses.

    private static List<UUID> bountyHunters = new ArrayList<>(); //This List contains all the Bounty Hunters.
    private static Map<UUID, Double> bounties = new HashMap<>(); //...While this one holds the bounty on each player.
    private static Map<UUID, List<Debt>> playerDebts = new HashMap<>(); //Finally, this one contains all the player Debts that possibly need to be payed.

    @Override
    public void onEnable() {

        //First off, let's check if we've got an Economy plugin
        if (!setupEconomy()) {
            //... but if we can't, just skip the whole thing.
            getLogger().severe("Disabled due to no Vault dependency found!");
            // Returning here leaves commands, listeners and the debt task unregistered when there
            // is no economy.
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // This is set before checkDebts, which schedules with this reference, and before any
        // listener or command can call getPlugin().
        plugin = this; //My first class isn't the only one that needs this.
        // This must precede the loading below, which builds file paths from this folder.
        pluginDataFolder = getDataFolder().toString();
        createRecipes(); //Let's make those handcuffs
        registerEvents(this, new PrepareItemCraftEventListener(), new KillEventListener(), new PlayerInteractAtEntityEventListener()); //Register the events from other classes
        //Time to assign our commands to their respective classes.
        getCommand("registerbh").setExecutor(new RegisterBH());
        getCommand("deregisterbh").setExecutor(new DeregisterBH());
        getCommand("paybail").setExecutor(new Paybail());
        getCommand("getbounty").setExecutor(new Getbounty());
        getCommand("bountytop").setExecutor(new Bountytop());
        getCommand("claimbounty").setExecutor(new Claimbounty());
        // On first run the data files don't exist yet, so the loads find nothing and the
        // collections stay empty. The files are created two lines later.
        initializeBounties(); //Load bounty hunters and bounties
        initializeDebts(); //Load the debts
        createDataFolder(); //Create the data files if they are missing
        createConfig(); //Load or create config.yml
        checkDebts(); //Start the repeating debt collection task
    }

    @Override
    public void onDisable() {

        //Clear up the stuff we've been working on.
        getServer().removeRecipe(new NamespacedKey(this, "cuffs")); //aka throw away those handcuffs
        getServer().removeRecipe(new NamespacedKey(this, "handCuffs"));

        // After disable, getPlugin() returns null.
        plugin = null; //Clear the static plugin reference.
    }

    private static void registerEvents(Plugin plugin, Listener... listeners) {

        //Register each listener with this plugin
        for (Listener listener : listeners) {
            Bukkit.getServer().getPluginManager().registerEvents(listener, plugin);
        }
    }

    //Easy for other classes to retrieve plugin from here, huh?
    public static Plugin getPlugin() {
        return plugin;
    }

    //The loaded config.yml, set in createConfig
    public static FileConfiguration getPluginConfig() { return config; }

    //To be able to read the config.yml, we need a config!
    private void createConfig() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }
            File file = new File(getDataFolder(), "config.yml");
            //Time to create the config.yml
            if (!file.exists()) {
                getLogger().info("config.yml not found, creating!");
                saveDefaultConfig();
            } else {
                //Checking whether the config version matches the plugin version
                double configVersion = getConfig().getDouble("pluginVersion");
                PluginDescriptionFile pdf = this.getDescription();
                // This matches only when the plugin version string is exactly the double's text,
                // e.g. pluginVersion 1.2 gives "1.2". A missing key reads as 0.0.
                if (Double.toString(configVersion).equals(pdf.getVersion())) {
                    getLogger().info("config.yml found, loading!");
                } else {
                    getLogger().info("config.yml found but outdated, creating newer version!");
                    // An outdated file is deleted and replaced by the default, so settings changed
                    // in it are lost.
                    file.delete();
                    saveDefaultConfig();
                }
            }
            // config stays null until this line runs, and checkPunishments reads it.
            config = getConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Let's get those recipes ready.
    private void createRecipes() {
        //Single cuff recipe
        ItemStack cuffs = new ItemStack(Material.LEAD, 2);
        ItemMeta cuffMeta = cuffs.getItemMeta();
        cuffMeta.setDisplayName("§eSingle cuff");
        cuffMeta.setLore(Arrays.asList("A single handcuff link"));
        cuffs.setItemMeta(cuffMeta);
        ShapedRecipe srCuffs = new ShapedRecipe(new NamespacedKey(this, "cuffs"), cuffs);
        // Rows are three characters each and spaces are empty slots, so 4 iron ingots and 1 iron
        // bar craft 2 leads named Single cuff.
        srCuffs.shape(" % ","% %",  " %*");
        srCuffs.setIngredient('*', Material.IRON_BARS);
        srCuffs.setIngredient('%', Material.IRON_INGOT);

        //Handcuffs recipe
        ItemStack handCuffs = new ItemStack(Material.TRIPWIRE_HOOK, 1);
        ItemMeta handCuffMeta = handCuffs.getItemMeta();
        handCuffMeta.setDisplayName("§6Handcuffs");
        handCuffMeta.setLore(Arrays.asList("A pair of handcuffs"));
        handCuffs.setItemMeta(handCuffMeta);
        ShapelessRecipe srHandCuffs = new ShapelessRecipe(new NamespacedKey(this, "handCuffs"), handCuffs);
        // One iron bar plus two leads, in any arrangement, give one tripwire hook named Handcuffs.
        srHandCuffs.addIngredient(1, Material.IRON_BARS);
        srHandCuffs.addIngredient(2, Material.LEAD);

        //Register both recipes
        getServer().addRecipe(srCuffs);
        getServer().addRecipe(srHandCuffs);
    }

    //Vault setup. Requires Vault.
    private boolean setupEconomy() {
        // This fails both when Vault is absent and when no plugin has registered an Economy
        // service with it.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return false;
        } else {
            RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
            if (rsp == null) {
                return false;
            } else {
                economy = rsp.getProvider();
                return economy != null;
            }
        }
    }

    //Create the data folder and the files to store our data
    private void createDataFolder() {
        try {
            if (!getDataFolder().exists()) { getDataFolder().mkdirs(); }
            File dir = new File(getPluginDataFolder());
            // pluginDataFolder is the data folder's path, so this is the same directory as above.
            dir.mkdir();
        } catch (Exception e) { e.printStackTrace(); }

        //Bounty Data
        try {
            File bountiesFile = new File(getPluginDataFolder(), "bounties.yml");
            if (!bountiesFile.exists()) {
                getLogger().info("bounties.yml not found, creating!");
                bountiesFile.createNewFile();
                FileConfiguration bountyConfig = YamlConfiguration.loadConfiguration(bountiesFile);
                // Saving an empty configuration leaves bounties.yml empty. initializeBounties
                // reads its top-level keys as player UUIDs.
                bountyConfig.save(bountiesFile);
            }
        } catch (IOException e) { e.printStackTrace(); }

        //Bounty Hunter Data
        try {
            File bountyHuntersFile = new File(getPluginDataFolder(), "bountyhunters.yml");
            if (!bountyHuntersFile.exists()) {
                getLogger().info("bountyhunters.yml not found, creating!");
                bountyHuntersFile.createNewFile();
                FileConfiguration huntersConfig = YamlConfiguration.loadConfiguration(bountyHuntersFile);
                // This seeds an empty "hunters" list, the key that initializeBounties and
                // saveHunters use.
                huntersConfig.set("hunters", new ArrayList<String>());
                huntersConfig.save(bountyHuntersFile);
            }
        } catch (IOException e) { e.printStackTrace(); }
    }

    //Load the bounty hunters and bounties from their files
    private static void initializeBounties() {
        //First get the bounty hunters and add them to our List of Bounty Hunters
        File bountyHuntersFile = new File(getPluginDataFolder(), "bountyhunters.yml");
        FileConfiguration huntersConfig = YamlConfiguration.loadConfiguration(bountyHuntersFile);
        List<String> bountyHuntersList = huntersConfig.getStringList("hunters");
        for ( String uuid : bountyHuntersList ) {
            // A malformed entry makes UUID.fromString throw IllegalArgumentException, which
            // propagates out of onEnable.
            bountyHunters.add(UUID.fromString(uuid));
        }
        //Now get those bounties shall we?
        File bountiesFile = new File(getPluginDataFolder(), "bounties.yml");
        FileConfiguration bountyConfig = YamlConfiguration.loadConfiguration(bountiesFile);
        Set<String> keys = bountyConfig.getKeys(false);
        for ( String key : keys ) {
            // Each top-level key is a player UUID mapped to that player's bounty.
            bounties.put(UUID.fromString(key), bountyConfig.getDouble(key));
        }
    }

    private static void initializeDebts() {
        //Initialise the debts
        File debts = new File(getPluginDataFolder(), "debts.yml");
        FileConfiguration debtsConfig = YamlConfiguration.loadConfiguration(debts);
        Set<String> debtKeys = debtsConfig.getKeys(false);
        for(String key : debtKeys) {
            try {
                // getConfigurationSection returns null when a top-level key holds a plain
                // value. The NullPointerException is caught and that key is skipped.
                Set<String> creditorKeys = debtsConfig.getConfigurationSection(key).getKeys(false);
                for (String creditor : creditorKeys) {
                    //Skip the punishment key
                    if (Objects.equals(creditor, "punishment")) {
                        continue;
                    }
                    Double debt = debtsConfig.getDouble(key + "." + creditor);
                    // Loading goes through increasePlayerDebt, so each loaded entry also
                    // triggers a save of debts.yml.
                    increasePlayerDebt(UUID.fromString(key), UUID.fromString(creditor), debt);
                }
            } catch (NullPointerException e) { e.printStackTrace(); }
        }
    }

    //Let's get that folder name for later use.
    private static String getPluginDataFolder() {
        return pluginDataFolder;
    }

    //Economy ain't used without this
    public static Economy getEconomy() {
        return economy;
    }

    //All registered Bounty Hunters
    public static List<UUID> getBountyHunters() {
        // This returns the live list. Changes made through it skip saveHunters and reach disk only
        // with the next save.
        return bountyHunters;
    }

    public static void addBountyHunter(Player bountyHunter) {
        // Duplicates are ignored, so a repeat registration neither broadcasts nor saves.
        if (!bountyHunters.contains(bountyHunter.getUniqueId())) {
            bountyHunters.add(bountyHunter.getUniqueId());
            getPlugin().getServer().broadcastMessage("§e" + bountyHunter.getPlayerListName() + "§6 has registered as a Bounty Hunter!");
            saveHunters();
        }
    }

    public static boolean isBountyHunter(Player bountyHunter) {
        return bountyHunters.contains(bountyHunter.getUniqueId());
    }

    public static void removeBountyHunter(Player bountyHunter) {
        if (bountyHunters.contains(bountyHunter.getUniqueId())) {
            bountyHunters.remove(bountyHunter.getUniqueId());
            getPlugin().getServer().broadcastMessage("§e" + bountyHunter.getPlayerListName() + "§6 is no longer a Bounty Hunter!");
            saveHunters();
        }
    }

    //This one is for players
    public static double getBounty(Player player) {
        //When a player has no bounty on his head the there is no object for hashmap, this prevents null pointer exceptions.
        try {
            // Unboxing the null from get() for a player without an entry throws
            // NullPointerException. The catch stores 0.0 so later setBounty calls have a key to
            // replace.
            return bounties.get(player.getUniqueId());
        } catch (NullPointerException e) {
            bounties.put(player.getUniqueId(), 0.0);
            return 0.0;
        }
    }
    public static void addBounty(Player player, double amount) {
        // The bounty never drops below 0, e.g. bounty 50 plus -80 stores 0.
        bounties.put(player.getUniqueId(),Math.max(getBounty(player) + amount, 0));
        // Any change to a player's bounty revokes their hunter status.
        revokeBountyHunterStatus(player);
        saveBounties();
    }
    public static void setBounty(Player player, double bounty) {
        // replace only updates an existing key, so a player with no entry yet still gets none.
        // Negative values are clamped to 0.
        bounties.replace(player.getUniqueId(), Math.max(bounty, 0));
        revokeBountyHunterStatus(player);
        saveBounties();
    }

    /**
     * This returns the live map. Its entries are persisted only by saveBounties.
     */
    public static Map<UUID, Double> getAllBounties() {
        return bounties;
    }

    private static void saveBounties() {
        //Going to retrieve that file...
        File bountiesFile = new File(getPluginDataFolder(), "bounties.yml");
        FileConfiguration bountyConfig = YamlConfiguration.loadConfiguration(bountiesFile);
        //Saving the data
        for (Map.Entry pair : bounties.entrySet()) {
            // Keys are UUID strings, matching what initializeBounties parses. The file is loaded
            // first, so existing keys absent from the map stay.
            bountyConfig.set(pair.getKey().toString(), pair.getValue());
        }
        try {
            bountyConfig.save(bountiesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private static void saveHunters() {
        File bountyHuntersFile = new File(getPluginDataFolder(), "bountyhunters.yml");
        FileConfiguration huntersConfig = YamlConfiguration.loadConfiguration(bountyHuntersFile);
        List<String> hunters = new ArrayList<>();
        for (UUID uuid : bountyHunters) {
            hunters.add(uuid.toString());
        }
        // The whole list is rewritten, so a removed hunter disappears from the file.
        huntersConfig.set("hunters", hunters);
        try {
            huntersConfig.save(bountyHuntersFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private static void revokeBountyHunterStatus(Player player) {
        //A player with a bounty changed on their head can't stay a bounty hunter.
        if (isBountyHunter(player)) {
            player.sendMessage("§cYour Bounty Hunter status has been revoked!");
            removeBountyHunter(player);
        }
    }

    //Debt record keeping
    public static void addPlayerDebt(UUID player) {
        // This starts an empty list. saveDebts writes nothing for it, since the total is 0.
        if (!playerDebts.containsKey(player)) {
            playerDebts.put(player, new ArrayList<>());
            saveDebts();
        }
    }
    private static void removePlayerDebt(UUID player) {
        if (playerDebts.containsKey(player)) {
            playerDebts.remove(player);
            saveDebts();
        }
    }
    public static void increasePlayerDebt(UUID player, UUID creditor, Double amount) {
        //If a player doesn't have any debt on his record
        if (!playerDebts.containsKey(player))
            addPlayerDebt(player);
        List<Debt> playerDebt = playerDebts.get(player);
        boolean creditorExists = false;
        //Check if the creditor already exists in the player's debts.
        for (Debt debt : playerDebt) {
            // Each creditor has at most one Debt per player. Repeat amounts are added, e.g. 30
            // then 20 gives 50.
            if (debt.getCreditor().equals(creditor)) {
                creditorExists = true;
                //The debt does exist, so increase it!
                debt.setDebt(debt.getDebt() + amount);
            }
        }
        //If no debt of the creditor already exists, time to add it to the player.
        if (!creditorExists) {
            playerDebt.add(new Debt(creditor, amount));
        }
        //Then replace the whole list for the player.
        playerDebts.replace(player, playerDebt);
        saveDebts();
    }
    private static void reducePlayerDebt(UUID player, UUID creditor, Double amount) {
        //If a player doesn't have any debt on his record
        if (!playerDebts.containsKey(player)) {addPlayerDebt(player); }
        List<Debt> playerDebt = playerDebts.get(player);
        for (Debt debt : playerDebt) {
            if (debt.getCreditor().equals(creditor)) {
                // The debt never goes below 0, e.g. 50 minus 80 leaves 0, and the entry stays in
                // the list at 0.
                debt.setDebt(Math.max(debt.getDebt() - amount, 0));
            }
        }
        playerDebts.replace(player, playerDebt);
        saveDebts();
    }
    public static double getPlayerDebt(UUID player) {
        // Unknown players owe 0. Otherwise the result is the sum over all their creditors.
        if(!playerDebts.containsKey(player)) { return 0; }
        List<Debt> playerDebt = playerDebts.get(player);
        Double totalDebt = 0.0;
        for (Debt debt : playerDebt) {
            totalDebt += debt.getDebt();
        }
        return totalDebt;
    }
    private static void checkDebts() {
        // This is a sync repeating task, so it runs on the server thread. The first run is 200
        // ticks after enable, then every 200 ticks.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin,
                //This runs every 10 seconds (200 ticks) to collect debts from debtors that have money
                () -> {
                    //First check if the player has debts, if not remove from record.
                    //Iterate over a copy, since debtors may be removed from the map in the loop.
                    List<UUID> debtors = new ArrayList<>(playerDebts.keySet());
                    for (UUID debtor : debtors) {
                        // The debtor is dropped from the map but the loop carries on, so
                        // playerDebts.get returns null below, hence the null check.
                        if (getPlayerDebt(debtor) <= 0) {
                            removePlayerDebt(debtor);
                        }
                        //Check if the debtor has money
                        Double balance = getEconomy().getBalance(getPlugin().getServer().getOfflinePlayer(debtor));
                        if(balance > 0) {
                            List<Debt> debts = playerDebts.get(debtor);
                            if (debts != null) {
                                for (Debt debt : debts) {
                                    //Refresh the debtor's balance
                                    balance = getEconomy().getBalance(getPlugin().getServer().getOfflinePlayer(debtor));
                                    //Only pay while the debtor still has money
                                    if (balance > 0) {
                                        //If the debt is lower than the balance add the total to the creditor.
                                        if (debt.getDebt() < balance) {
                                            //Make the payments
                                            Double debtValue = debt.getDebt();
                                            getEconomy().depositPlayer(getPlugin().getServer().getOfflinePlayer(debt.getCreditor()), debtValue);
                                            getEconomy().withdrawPlayer(getPlugin().getServer().getOfflinePlayer(debtor), debtValue);
                                            //Reduce debt and messaging:
                                            reducePlayerDebt(debtor, debt.getCreditor(), debt.getDebt());
                                            OfflinePlayer debtorPlayer = getPlugin().getServer().getOfflinePlayer(debtor);
                                            if (debtorPlayer.isOnline()) {
                                                debtorPlayer.getPlayer().sendMessage("§eWe have automatically withdrawn §6$" + debtValue + " §efrom your account to pay back the debt of §6" + getPlugin().getServer().getOfflinePlayer(debt.getCreditor()).getName());
                                            }
                                        } else {
                                            //Make the payments
                                            getEconomy().depositPlayer(getPlugin().getServer().getOfflinePlayer(debt.getCreditor()), balance);
                                            getEconomy().withdrawPlayer(getPlugin().getServer().getOfflinePlayer(debtor), balance);
                                            //Reduce debt and messaging:
                                            reducePlayerDebt(debtor, debt.getCreditor(), balance);
                                            OfflinePlayer debtorPlayer = getPlugin().getServer().getOfflinePlayer(debtor);
                                            if (debtorPlayer.isOnline()) {
                                                debtorPlayer.getPlayer().sendMessage("§eWe have automatically withdrawn §6$" + balance + " §efrom your account to partially pay back the debt of §6" + getPlugin().getServer().getOfflinePlayer(debt.getCreditor()).getName());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        OfflinePlayer tempOPlayer = getPlugin().getServer().getOfflinePlayer(debtor);
                        // Punishments are only checked for online players, since the command needs
                        // a live Player's name.
                        if (tempOPlayer.isOnline()) { checkPunishments(getPlugin().getServer().getPlayer(debtor)); }
                        // debts.yml is rewritten once per debtor, after payments and the
                        // punishment check.
                        saveDebts();
                    }
                }, 200, 200);
    }
    private static void checkPunishments(Player player) {
        File debts = new File(getPluginDataFolder(), "debts.yml");
        // The tier is kept as <uuid>.punishment inside debts.yml, next to the creditor entries,
        // and saved back at the end of this method.
        FileConfiguration debtsConfig = YamlConfiguration.loadConfiguration(debts);
        double current_debt = getPlayerDebt(player.getUniqueId());
        //get data from config
        boolean soft_enabled = getPluginConfig().getBoolean("soft_enabled");
        boolean hard_enabled = getPluginConfig().getBoolean("hard_enabled");
        boolean final_enabled = getPluginConfig().getBoolean("final_enabled");
        double soft_threshold = getPluginConfig().getDouble("soft_threshold");
        double hard_threshold = getPluginConfig().getDouble("hard_threshold");
        double final_threshold = getPluginConfig().getDouble("final_threshold");
        // Tiers are tested highest first, and each is compared with the stored tier, so a command
        // runs once per change of tier, not every 10 seconds. E.g. with hard 500 and final 1000,
        // debt 600 runs hard_punishment once, and rising to 1200 runs final_punishment once.
        if (final_enabled && current_debt >= final_threshold) {
            if (debtsConfig.getString(player.getUniqueId().toString() + ".punishment") == null || !debtsConfig.getString(player.getUniqueId().toString() + ".punishment").equals("final")) {
                //Final Punishment
                String command = getPluginConfig().getString("final_punishment");
                debtsConfig.set(player.getUniqueId().toString() + ".punishment", "final");
                // "[player]" in the configured command becomes the player's name, and the command
                // runs as the console sender.
                command = command.replace("[player]", player.getName());
                getPlugin().getServer().dispatchCommand(getPlugin().getServer().getConsoleSender(), command);
            }
        } else if (hard_enabled && current_debt >= hard_threshold) {
            if (debtsConfig.getString(player.getUniqueId().toString() + ".punishment") == null || !debtsConfig.getString(player.getUniqueId().toString() + ".punishment").equals("hard")) {
                //Hard Punishment
                String command = getPluginConfig().getString("hard_punishment");
                debtsConfig.set(player.getUniqueId().toString() + ".punishment", "hard");
                command = command.replace("[player]", player.getName());
                getPlugin().getServer().dispatchCommand(getPlugin().getServer().getConsoleSender(), command);
            }
        } else if (soft_enabled && current_debt >= soft_threshold) {
            if (debtsConfig.getString(player.getUniqueId().toString() + ".punishment") == null || !debtsConfig.getString(player.getUniqueId().toString() + ".punishment").equals("soft")) {
                //Soft Punishment
                String command = getPluginConfig().getString("soft_punishment");
                debtsConfig.set(player.getUniqueId().toString() + ".punishment", "soft");
                command = command.replace("[player]", player.getName());
                getPlugin().getServer().dispatchCommand(getPlugin().getServer().getConsoleSender(), command);
            }
        } else if (soft_enabled || hard_enabled || final_enabled && current_debt < soft_threshold) {
            //No Punishment
            if (debtsConfig.getString(player.getUniqueId().toString() + ".punishment") != null)
                debtsConfig.set(player.getUniqueId().toString() + ".punishment", null);
        }
        try {
            debtsConfig.save(debts);
        } catch (IOException e) { e.printStackTrace(); }
    }
    private static void saveDebts() {
        File debts = new File(getPluginDataFolder(), "debts.yml");
        // The existing file is loaded first so keys not written here, such as <uuid>.punishment,
        // survive the save.
        FileConfiguration debtsConfig = YamlConfiguration.loadConfiguration(debts);
        List<UUID> playersInDebt = new ArrayList<>(playerDebts.keySet());
        for(UUID player : playersInDebt) {
            List<Debt> allDebts = playerDebts.get(player);
            for(Debt debt : allDebts) {
                // The player's total, not this entry, decides. While the total is above 0, every
                // creditor is written, even one already at 0.
                if (getPlayerDebt(player) > 0) {
                    debtsConfig.set(player.toString() + "." + debt.getCreditor(), debt.getDebt());
                }
                else {
                    debtsConfig.set(player.toString() + "." + debt.getCreditor(), null);
                }
            }
            // A fully paid debtor loses the whole section, including any stored punishment tier.
            if(getPlayerDebt(player) <= 0) { debtsConfig.set(player.toString(), null); }
        }
        try {
            debtsConfig.save(debts);
        } catch (IOException e) { e.printStackTrace(); }
    }
}
