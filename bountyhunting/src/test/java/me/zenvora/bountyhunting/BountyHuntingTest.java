/*
 * Runs the built plug-in end to end. Before each test, the compiled classes are packed into a jar
 * in a fresh temporary server folder. Each test then feeds a script of console lines to Main.run
 * and checks the printed output and the YAML files left under plugins/BountyHunting. Every call to
 * run starts a new server on the same folder, so within one test a later run loads what an earlier
 * run saved. The expect helper checks that pieces appear in order, and count checks how often one
 * piece appears.
 */
package me.zenvora.bountyhunting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Main;

/** Each test starts the stand-in server with the built plug-in in a new folder and types console lines. */
class BountyHuntingTest {
    /**
     * Three players join and only Hunter registers, so Crook and Pete start without hunter status;
     * most tests begin with this script.
     */
    private static final String HUNTER = "join Hunter\njoin Crook\njoin Pete\nHunter /registerbh\n";
    /**
     * Format string whose %1$s is the crafting player's name, followed by nine grid slots; the
     * expected result of this craft is two Single cuff leads.
     */
    private static final String CUFFS = "craft %1$s - IRON_INGOT - IRON_INGOT - IRON_INGOT - IRON_INGOT IRON_BARS\n";
    /**
     * Crafts the single cuffs first and then lays LEAD, IRON_BARS, LEAD in the top row to get the
     * Handcuffs tripwire hook, so a player needs both crafts before clicking anyone.
     */
    private static final String HANDCUFFS = CUFFS + "craft %1$s LEAD IRON_BARS LEAD - - - - - -\n";

    @TempDir
    Path folder;

    @BeforeEach
    void installPlugin() throws IOException {
        // Resolved against the working directory, so the compiled classes must exist before the
        // tests run.
        Path classes = Paths.get("target", "classes");
        Files.createDirectories(folder.resolve("plugins"));
        // Every regular file under target/classes goes into the jar, not only class files.
        try (OutputStream file = Files.newOutputStream(folder.resolve("plugins/BountyHunting.jar"));
             JarOutputStream jar = new JarOutputStream(file);
             Stream<Path> files = Files.walk(classes)) {
            // The cast turns the stream's iterator method into an Iterable, so a plain for-each
            // loop can throw the IOException that a forEach lambda could not.
            for (Path path : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to target/classes and use forward slashes even where
                // the file system uses backslashes, as jar paths require.
                jar.putNextEntry(new JarEntry(classes.relativize(path).toString().replace('\\', '/')));
                Files.copy(path, jar);
            }
        }
    }

    /**
     * Passing vault false makes the plug-in find no Vault.
     */
    private String run(boolean vault, String lines) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream flushes each line and writes UTF-8, so the section signs in the messages come
        // back intact in the string.
        Main.run(folder.toFile(), vault, new BufferedReader(new StringReader(lines)), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    private String run(String lines) throws IOException {
        return run(true, lines);
    }

    private String data(String file) throws IOException {
        return Files.readString(folder.resolve("plugins/BountyHunting/" + file));
    }

    private static String times(int count, String line) {
        return String.join("", Collections.nCopies(count, line + "\n"));
    }

    private static String id(String name) {
        // The name-based UUID of an offline-mode player; the tests expect the data files to key
        // players by it.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Each expected piece appears in the output, in this order. */
    private static void expect(String output, String... pieces) {
        // Each search resumes after the end of the previous match, so the pieces must appear in
        // the given order without overlapping; a failure shows where the search started and the
        // whole output.
        int from = 0;
        for (String piece : pieces) {
            int at = output.indexOf(piece, from);
            assertTrue(at >= 0, "missing after " + from + ": " + piece + "\n" + output);
            from = at + piece.length();
        }
    }

    private static int count(String output, String piece) {
        // Limit -1 keeps trailing empty strings, so a piece at the very end still counts:
        // splitting "a$b$" on "$" gives three parts, which means two matches. Quoting keeps $
        // literal.
        return output.split(java.util.regex.Pattern.quote(piece), -1).length - 1;
    }

    @Test
    void enableCreatesTheFilesAndNeedsVault() throws IOException {
        expect(run(""), "bounties.yml not found, creating!", "bountyhunters.yml not found, creating!", "config.yml not found, creating!");
        assertTrue(data("config.yml").contains("pluginVersion: 2.0"));
        assertTrue(data("bountyhunters.yml").contains("hunters: []"));
        assertTrue(Files.exists(folder.resolve("plugins/BountyHunting/bounties.yml")));

        String output = run(false, "join Pete\nPete /registerbh\n");
        expect(output, "[BountyHunting] SEVERE Disabled due to no Vault dependency found!", "[Pete] Cannot execute command 'registerbh' in plugin BountyHunting - plugin is disabled.");
    }

    @Test
    void registerHasACooldown() throws IOException {
        // Hunter's second register comes within 60 seconds and is refused by the cooldown; after
        // 61 seconds the membership check answers instead. A balance of -1 makes Pete broke, and
        // Crook's extra argument makes the command fail, which prints its usage.
        String output = run(HUNTER + "Hunter /registerbh\nwait 61\nHunter /registerbh\nmoney Pete -1\nPete /registerbh\nCrook /registerbh now\n");
        expect(output, "[broadcast] §eHunter§6 has registered as a Bounty Hunter!", "[Hunter] §aYou have successfully registered as Bounty Hunter!",
                "[Hunter] §cPlease wait 60 seconds", "[Hunter] §cYou already are a Bounty Hunter!",
                "[Pete] §cYou are broke!", "[Crook] /registerbh");
        assertTrue(data("bountyhunters.yml").contains(id("Hunter")));
        assertFalse(data("bountyhunters.yml").contains(id("Pete")));
    }

    @Test
    void deregister() throws IOException {
        String output = run(HUNTER + "Hunter /deregisterbh\nHunter /deregisterbh\n");
        expect(output, "[broadcast] §eHunter§6 is no longer a Bounty Hunter!", "[Hunter] §aYou have successfully deregistered as Bounty Hunter!",
                "[Hunter] §cI'm sorry but you are not a Bounty Hunter!");
        assertFalse(data("bountyhunters.yml").contains(id("Hunter")));
    }

    @Test
    void payBailCostsTwiceTheBounty() throws IOException {
        // Crook's 375 bounty for killing Pete makes the bail 750. With 700, Crook is 50 short;
        // after 50 more the bail is paid, leaving a balance of 0 and a bounty of 0.
        String output = run(HUNTER + "Pete /paybail\nkill Crook Pete\nmoney Crook 700\nCrook /paybail\nmoney Crook 50\nCrook /paybail\nmoney Crook\nCrook /getbounty Crook\n");
        expect(output, "[Pete] §cYou do not have a bounty!", "[Crook] §cI'm sorry, but you're §6$50.0 §cshort to pay your bail!",
                "[Crook] §aYou have successfully paid your bail!", "[money] Crook 0.0", "is §6$0.0");
    }

    @Test
    void getBounty() throws IOException {
        // The lookup finds Crook only while Crook is online; with no argument the usage is
        // printed.
        String output = run(HUNTER + "kill Crook Pete\nPete /getbounty Crook\nPete /getbounty Nobody\nquit Crook\nPete /getbounty Crook\nPete /getbounty\n");
        expect(output, "[Pete] §aThe bounty of §6Crook§a is §6$375.0§a!", "[Pete] §cI'm sorry, I couldn't find a player named §6Nobody",
                "couldn't find a player named §6Crook", "[Pete] /getbounty <player>");
    }

    @Test
    void bountyTopListsTheTenHighest() throws IOException {
        StringBuilder lines = new StringBuilder("join Pete\nPete /bountytop\n");
        for (int i = 1; i <= 11; i++) {
            lines.append("join K").append(i).append("\nkill K").append(i).append(" Pete\n");
        }
        // Eleven players each get 375 by killing Pete, then K7 kills again to reach 750 and quits.
        // The last list must still rank K7 first, stop at ten entries and leave out Pete, who has
        // no bounty.
        String output = run(lines + "Pete /bountytop\nkill K7 Pete\nquit K7\nPete /getbounty Pete\nPete /bountytop\n");
        expect(output, "[Pete] §cNobody on this server currently has a bounty!", "§eBounty Hunting §6Top §e10 §6Bounties", "§610: §e");
        String top = output.substring(output.lastIndexOf("§eBounty Hunting"));
        expect(top, "§61: §eK7 §f- §a$750.0", "§62: §e", "§610: §e");
        assertFalse(top.contains("§611:") || top.contains("Pete §f-"), top);
    }

    @Test
    void claimBountyOfARestrainedPlayerNearby() throws IOException {
        // Crook is moved 10 blocks along x, then into another world, then to 6,6; only the third
        // place counts as near enough.
        String output = run(HUNTER + String.format(HANDCUFFS, "Hunter") + "kill Crook Pete\nmoney Crook 100\nclick Hunter Crook\nmove Crook world 10 64 0\nHunter /claimbounty\n"
                + "move Crook nether 0 64 0\nHunter /claimbounty\nmove Crook world 6 64 6\nHunter /claimbounty\nmoney Hunter\nmoney Crook\ninv Crook\n");
        // Hunter receives the full 375. Crook's 100 covers part of it and the other 275 becomes a
        // debt, stored under the hunter's id. Crook ends with no effects, so the restraint is
        // gone.
        expect(output, "[Hunter] §cThere are no restrained players in your vicinity!", "[Hunter] §cThere are no restrained players in your vicinity!",
                "[Crook] §eYour bounty has been claimed by §6Hunter§e!", "[Hunter] §aYou have claimed §6Crook§e's bounty of §6$375.0§e !",
                "[Crook] §cYou did not have enough money on your account! You're now §6$275.0 §cin debt!",
                "[money] Hunter 375.0", "[money] Crook 0.0", "[inv] Crook: hand empty; effects\n");
        assertTrue(data("debts.yml").contains(id("Hunter") + ": 275.0"));
        // A second run loads the saved registration: Hunter may use the command, while Crook is
        // refused as a non-hunter.
        assertTrue(run("join Hunter\njoin Crook\nHunter /claimbounty\nCrook /claimbounty\n").contains("[Crook] §cYou are not a Bounty Hunter"));
    }

    @Test
    void onlyHuntersCraftCuffs() throws IOException {
        // Pete, not registered, gets nothing from either recipe, and Hunter's later handcuff craft
        // also yields nothing.
        String output = run(HUNTER + String.format(HANDCUFFS, "Hunter") + "inv Hunter\n" + String.format(CUFFS, "Pete") + "craft Pete LEAD IRON_BARS LEAD - - - - - -\n"
                + "craft Hunter LEAD IRON_BARS LEAD - - - - - -\n");
        expect(output, "[server] Hunter crafts LEAD x2 §eSingle cuff", "[server] Hunter crafts TRIPWIRE_HOOK x1 §6Handcuffs",
                "[inv] Hunter: hand TRIPWIRE_HOOK x1 §6Handcuffs [A pair of handcuffs]; effects\n",
                "[Pete] §cI'm sorry, but you cannot craft handcuffs", "[server] Pete crafts nothing", "[server] Pete crafts nothing",
                "[server] Hunter crafts nothing");
    }

    @Test
    void handcuffing() throws IOException {
        // Crook crafts cuffs while registered, deregisters, then gets a 15 bounty from a snowman
        // before being restrained. At two seconds the bounty is still 15; by four it is 0, the
        // restraint is lifted and Crook's own cuffs are still in hand.
        String output = run(HUNTER + String.format(HANDCUFFS, "Hunter") + "Crook /registerbh\n" + String.format(CUFFS, "Crook") + "Crook /deregisterbh\nkillmob Crook snowman\n"
                + "click Hunter Crook\ninv Crook\nwait 2\nCrook /getbounty Crook\nwait 2\ninv Crook\n");
        expect(output, "[Crook] §cYou have been restrained by a Bounty Hunter!", "[Hunter] §aYou have successfully restrained §eCrook§a!",
                "[inv] Crook: hand empty; effects BLINDNESS SLOW WEAKNESS", "is §6$15.0",
                "[Crook] §aYou have been unrestrained due to your bounty now being $0", "[inv] Crook: hand LEAD x2 §eSingle cuff");

        // Restraining Pete, who has no bounty, fines Hunter 500 and pays Pete 250; at -500 Hunter
        // is broke and loses the status. Crook's handcuffs stop working once Crook deregisters.
        output = run(HUNTER + String.format(HANDCUFFS, "Hunter") + "click Hunter Pete\nwait 1\nmoney Hunter\nmoney Pete\n"
                + "Crook /registerbh\n" + String.format(HANDCUFFS, "Crook") + "Crook /deregisterbh\nclick Crook Pete\n");
        expect(output, "[Hunter] §cThe player you restrained did not have a bounty, you have been fined §6$500",
                "[Pete] §cYou have been compensated §6$250", "[Hunter] §cYou are broke!", "[broadcast] §eHunter§6 is no longer a Bounty Hunter!",
                "[money] Hunter -500.0", "[money] Pete 250.0", "[Crook] §cYou are not a Bounty Hunter, please register as a Bounty Hunter to use this item!");
    }

    @Test
    void killsChangeBounties() throws IOException {
        // One villager makes Crook's bounty 250; Hunter gets 225, which Crook, holding nothing,
        // owes as debt. Five more villagers make 1250, of which Hunter claims 1000. Crook's 2000
        // pays that in full, so only one debt message appears.
        String output = run(HUNTER + "killmob Crook villager\nkill Hunter Crook\nmoney Hunter\nmoney Crook\n"
                + times(5, "killmob Crook villager") + "money Crook 2000\nkill Hunter Crook\nmoney Hunter\nmoney Crook\nCrook /getbounty Crook\n");
        expect(output, "[Hunter] §aYou claimed a bounty of §6$225.0§a!", "[Crook] §cYour bounty of §6$250.0§c has been claimed!",
                "You're now §6$225.0 §cin debt!", "[money] Hunter 225.0", "[money] Crook 0.0",
                "[Hunter] §aYou claimed a bounty of §6$1000.0§a!", "[money] Hunter 1225.0", "[money] Crook 1000.0", "is §6$0.0");
        assertEquals(1, count(output, "in debt!"));

        // Hunter kills fellow hunter Other, loses the status and gets 750. Registering again is
        // refused first by the cooldown and, after 61 seconds, by the bounty. Hunter Other then
        // gets 500 for killing innocent Pete, and Crook gets 500 for killing Pete once Pete is a
        // hunter.
        output = run("join Hunter\njoin Other\njoin Pete\nHunter /registerbh\nOther /registerbh\nkill Hunter Other\nHunter /getbounty Hunter\nHunter /registerbh\n"
                + "wait 61\nHunter /registerbh\nwait 61\nOther /deregisterbh\nOther /registerbh\nkill Other Pete\nPete /getbounty Other\n"
                + "Pete /registerbh\nkill Crook Pete\njoin Crook\nkill Crook Pete\nkill Pete Crook\nPete /getbounty Crook\n");
        expect(output, "[Hunter] §cYou killed an innocent player, your Bounty Hunter status has been revoked!",
                "[Hunter] §cYou now have a bounty of §6$750.0 §cfor killing another Bounty Hunter!", "is §6$750.0",
                "[Hunter] §cPlease wait", "[Hunter] §cI'm sorry but you have a bounty yourself",
                "[Other] §cYou now have a bounty of §6$500.0 §cfor killing an innocent player!", "is §6$500.0",
                "[Crook] §cYou have increased your bounty by §6$500.0 §cfor killing a Bounty Hunter!");
        assertTrue(data("bounties.yml").contains(id("Other") + ": 500.0"));
    }

    @Test
    void configValuesBelowZeroFallBackAndZeroTurnsABountyOff() throws IOException {
        Files.createDirectories(folder.resolve("plugins/BountyHunting"));
        // Keeping the current pluginVersion makes the plug-in load this file instead of replacing
        // it.
        Files.writeString(folder.resolve("plugins/BountyHunting/config.yml"),
                "pluginVersion: 2.0\nbounty_threshold: 1000\nbelow_multiplier: -1\nplayer_kills_innocent: -1\nvillager: 0\n");
        // The negative innocent-kill value still gives the 375 seen with the default file. The
        // claim pays 337.5, nine tenths of 375, the same share as 225 of 250 with the default
        // file. A villager value of 0 adds nothing and prints nothing about villagers.
        String output = run(HUNTER + "kill Crook Pete\nkillmob Crook villager\nkill Hunter Crook\n");
        expect(output, "config.yml found, loading!", "[Crook] §cYou have increased your bounty by §6$375.0", "[Hunter] §aYou claimed a bounty of §6$337.5§a!");
        assertFalse(output.contains("villager"), output);
    }

    @Test
    void mobKillsRaiseTheBountyByTheirKey() throws IOException {
        // Villager 250, tamed horse 200, untamed horse 50, wandering trader 250 and polar bear 50
        // sum to 800; the zombie adds nothing, as the count of five messages shows.
        String output = run("join Crook\nkillmob Crook villager\nkillmob Crook horse tamed\nkillmob Crook horse\nkillmob Crook wandering_trader\n"
                + "killmob Crook polar_bear\nkillmob Crook zombie\nCrook /getbounty Crook\n");
        expect(output, "§6$250.0 §cfor killing an innocent villager!", "§6$200.0 §cfor killing a tamed horse!",
                "§6$50.0 §cfor killing an untamed horse!", "§6$250.0 §cfor killing an innocent wandering trader!",
                "§6$50.0 §cfor killing a polar bear!", "[Crook] §aThe bounty of §6Crook§a is §6$800.0§a!");
        assertEquals(5, count(output, "for killing"));
    }

    @Test
    void restrainedPlayersCannotBeHurt() throws IOException {
        // The first hit lands because Crook is not yet restrained; afterwards both a hit on Crook
        // and a hit by Crook are cancelled.
        String output = run(HUNTER + String.format(HANDCUFFS, "Hunter") + "kill Crook Pete\nhit Pete Crook\nclick Hunter Crook\nhit Pete Crook\nhit Crook Pete\n");
        expect(output, "[server] The hit was not cancelled", "[Pete] §cThis player is restrained, you cannot damage them!",
                "[server] The hit was cancelled", "[Crook] §cYou are restrained, you cannot damage entities!", "[server] The hit was cancelled");
    }

    @Test
    void debtsAreCollectedEveryTenSeconds() throws IOException {
        // Four villagers make a 1000 bounty: Hunter gets 900 at once and Crook owes 900. Nothing
        // is taken while Crook is empty, nor 9 seconds after the 400 arrives. One second later 400
        // is taken, then the remaining 500 ten seconds after that, leaving Crook 500 and Hunter
        // 1800, and the debt leaves the file.
        String output = run(HUNTER + times(4, "killmob Crook villager") + "kill Hunter Crook\nwait 10\nmoney Hunter\n"
                + "money Crook 400\nwait 9\nmoney Hunter\nwait 1\nmoney Hunter\nmoney Crook 1000\nwait 10\nmoney Crook\nmoney Hunter\n");
        assertFalse(output.substring(0, output.indexOf("[money] Crook 400.0")).contains("withdrawn"), output);
        expect(output, "[money] Hunter 900.0", "[money] Hunter 900.0",
                "[Crook] §eWe have automatically withdrawn §6$400.0 §efrom your account to partially pay back the debt of §6Hunter",
                "[money] Hunter 1300.0", "[Crook] §eWe have automatically withdrawn §6$500.0 §efrom your account to pay back the debt of §6Hunter",
                "[money] Crook 500.0", "[money] Hunter 1800.0");
        assertFalse(data("debts.yml").contains(id("Crook")));
    }

    @Test
    void punishmentsRunOncePerTier() throws IOException {
        // Slowness, kick and ban each run once, although several ten-second collections pass while
        // the debt grows. After the 10000 pays the debt off, a new debt starts the slowness tier
        // again, hence two effects.
        String output = run(HUNTER + times(4, "killmob Crook villager") + "kill Hunter Crook\nwait 20\n"
                + times(6, "killmob Crook villager") + "kill Hunter Crook\nwait 10\n"
                + times(15, "killmob Crook villager") + "kill Hunter Crook\nwait 20\n" + "money Crook 10000\nwait 20\nmoney Crook -4900\n"
                + times(4, "killmob Crook villager") + "kill Hunter Crook\nwait 10\n");
        expect(output, "[console] /effect give Crook minecraft:slowness 600", "[console] /kick Crook Pay your debts!",
                "[console] /ban Crook Unpaid debts", "to pay back the debt", "[console] /effect give Crook minecraft:slowness 600");
        assertEquals(2, count(output, "/effect give"));
        assertEquals(1, count(output, "/kick"));
        assertEquals(1, count(output, "/ban"));
        assertTrue(data("debts.yml").contains("punishment: soft"));
    }

    @Test
    void aRestartKeepsTheData() throws IOException {
        // Leaves a 900 debt at the soft tier and a 375 bounty on Crook, who kills Pete after the
        // claim.
        run(HUNTER + times(4, "killmob Crook villager") + "kill Hunter Crook\nkill Crook Pete\nwait 10\n");
        assertTrue(data("debts.yml").contains("punishment: soft"));
        // After the restart, Hunter is still registered and Crook's bounty and debt remain. Yet
        // Hunter's 900 is only the collected debt, so balances do not carry over while the
        // plug-in's files do.
        String output = run("join Hunter\njoin Crook\nHunter /registerbh\nHunter /getbounty Crook\nmoney Crook 5000\nwait 10\nmoney Hunter\n");
        expect(output, "[BountyHunting] INFO config.yml found, loading!", "[Hunter] §cYou already are a Bounty Hunter!",
                "is §6$375.0", "[Crook] §eWe have automatically withdrawn §6$900.0", "[money] Hunter 900.0");

        Path config = folder.resolve("plugins/BountyHunting/config.yml");
        // An older pluginVersion makes the plug-in replace the file, so the threshold of 1 gives
        // way to 1000.
        Files.writeString(config, "pluginVersion: 1.0\nbounty_threshold: 1\n");
        expect(run(""), "config.yml found but outdated, creating newer version!");
        assertTrue(data("config.yml").contains("bounty_threshold: 1000"));
    }
}
