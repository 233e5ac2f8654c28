// Stand-in for Minecraft 1.12.2's World (not the game's code): blocks in a map keyed by position, air elsewhere, and a plain entity list.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.base.Predicate;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.village.VillageCollection;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public abstract class World implements IBlockAccess {
    public final boolean field_72995_K;
    public final List<Entity> field_72996_f = new ArrayList<>();
    public final WorldProvider field_73011_w;

    private final Map<BlockPos, IBlockState> blocks = new HashMap<>();
    private final VillageCollection villageCollection = new VillageCollection();
    /** The area the host generated: the rectangle around every block set so far. */
    private int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
    private int maxY = 0;
    protected long totalWorldTime;

    protected World(WorldProvider provider, boolean isRemote) {
        this.field_73011_w = provider;
        this.field_72995_K = isRemote;
    }

    @Override
    public IBlockState func_180495_p(BlockPos pos) {
        IBlockState state = blocks.get(pos);
        return state != null ? state : Blocks.field_150350_a.getDefaultState();
    }

    @Override
    public boolean func_175623_d(BlockPos pos) {
        return func_180495_p(pos).func_185904_a() == Material.AIR;
    }

    /** Sets a block; the flags (neighbour updates, client sync) have no meaning here. */
    public boolean func_180501_a(BlockPos pos, IBlockState state, int flags) {
        BlockPos key = pos.func_185334_h();
        if (state.func_177230_c() == Blocks.field_150350_a) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        minX = Math.min(minX, key.func_177958_n());
        maxX = Math.max(maxX, key.func_177958_n());
        minZ = Math.min(minZ, key.func_177952_p());
        maxZ = Math.max(maxZ, key.func_177952_p());
        maxY = Math.max(maxY, key.func_177956_o());
        return true;
    }

    public boolean func_175667_e(BlockPos pos) {
        return pos.func_177958_n() >= minX && pos.func_177958_n() <= maxX
                && pos.func_177952_p() >= minZ && pos.func_177952_p() <= maxZ;
    }

    /** The place just above the highest block of the column that blocks movement (y 0 if none). */
    public BlockPos func_175672_r(BlockPos pos) {
        for (int y = maxY; y >= 0; y--) {
            BlockPos at = new BlockPos(pos.func_177958_n(), y, pos.func_177952_p());
            if (func_180495_p(at).func_185904_a().func_76230_c()) {
                return at.func_177984_a();
            }
        }
        return new BlockPos(pos.func_177958_n(), 0, pos.func_177952_p());
    }

    /** True when no solid block stands above the position. */
    public boolean func_175678_i(BlockPos pos) {
        for (int y = maxY; y > pos.func_177956_o(); y--) {
            if (func_180495_p(new BlockPos(pos.func_177958_n(), y, pos.func_177952_p())).func_185904_a().func_76220_a()) {
                return false;
            }
        }
        return true;
    }

    public VillageCollection func_175714_ae() {
        return villageCollection;
    }

    /** Sounds and particles: nothing to do here. */
    public void func_175718_b(int type, BlockPos pos, int data) {
    }

    /** Posts EntityJoinWorldEvent and adds the entity unless a handler cancelled it. */
    public boolean func_72838_d(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) {
            return false;
        }
        field_72996_f.add(entity);
        return true;
    }

    public <T extends Entity> List<T> func_72872_a(Class<? extends T> clazz, AxisAlignedBB box) {
        return func_175647_a(clazz, box, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> func_175647_a(Class<? extends T> clazz, AxisAlignedBB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : field_72996_f) {
            if (!entity.field_70128_L && clazz.isInstance(entity) && entity.func_174813_aQ().intersects(box)
                    && (filter == null || filter.apply((T) entity))) {
                found.add((T) entity);
            }
        }
        return found;
    }

    public long func_82737_E() {
        return totalWorldTime;
    }
}
