// Stand-in for Minecraft 1.12.2's DataSerializer (not the game's code): names a value type; nothing is sent over a network here.
package net.minecraft.network.datasync;

public interface DataSerializer<T> {
}
