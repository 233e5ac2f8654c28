// Stand-in for Minecraft 1.12.2's ICommandSender (not the game's code): the two members Entity provides.
package net.minecraft.command;

import net.minecraft.util.math.BlockPos;

public interface ICommandSender {
    String func_70005_c_();

    default BlockPos func_180425_c() {
        return new BlockPos(0, 0, 0);
    }
}
