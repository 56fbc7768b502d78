// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit;

/** The server holds one World for each name, so worlds compare by identity. */
public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
