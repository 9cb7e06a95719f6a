// Stand-in for Bukkit's World.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

public interface World {
    List<Entity> getEntities();
}
