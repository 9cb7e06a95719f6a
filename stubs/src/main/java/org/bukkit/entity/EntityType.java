// Stand-in for Bukkit's EntityType.
package org.bukkit.entity;

public enum EntityType {
    COW, CREEPER, ITEM, PLAYER, SKELETON, VILLAGER, ZOMBIE
}
