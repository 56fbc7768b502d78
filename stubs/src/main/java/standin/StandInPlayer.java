// Stand-in game server, since no registry here serves one: a player as the server keeps it.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An online or offline player; messages reach the output only while the player is online. */
public class StandInPlayer implements Player {
    private final Server server;
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private boolean online;
    private Location location;
    private Player killer;

    /** The UUID comes from the name, so it is the same at every start. */
    public StandInPlayer(Server server, String name) {
        this(server, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public StandInPlayer(Server server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = new Location(server.getWorld("world"), 0, 64, 0);
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    @Override
    public void sendMessage(String message) {
        if (online) {
            server.print("[" + name + "] " + message);
        }
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPlayerListName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        // Effects stay until removed, since this stub never counts down their duration, unlike a
        // running server, which drops an effect once its duration ends.
        return new ArrayList<>(effects.values());
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        // Returns the stored Location itself, so changing it moves this player; Bukkit servers
        // hand out a new Location on each call.
        return location;
    }
}
