// Stand-in for Minecraft 1.12.2's BlockPos (not the game's code): an immutable block position.
package net.minecraft.util.math;

import java.util.Iterator;

public class BlockPos extends Vec3i {

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** Floors each coordinate, so the position is the block that holds the point. */
    public BlockPos(double x, double y, double z) {
        super((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos func_177984_a() { return func_177981_b(1); }
    public BlockPos func_177981_b(int n) { return func_177982_a(0, n, 0); }
    public BlockPos func_177977_b() { return func_177982_a(0, -1, 0); }
    public BlockPos func_177978_c() { return func_177982_a(0, 0, -1); }
    public BlockPos func_177968_d() { return func_177982_a(0, 0, 1); }
    public BlockPos func_177974_f() { return func_177982_a(1, 0, 0); }
    public BlockPos func_177976_e() { return func_177982_a(-1, 0, 0); }

    /**
     * A zero offset still gives a new position in this stub, whereas Minecraft returns this one.
     */
    public BlockPos func_177982_a(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos func_185334_h() {
        return this;
    }

    /** Every position of the inclusive box between two corners; one mutable instance is reused. */
    public static Iterable<BlockPos.MutableBlockPos> func_177975_b(BlockPos from, BlockPos to) {
        int x0 = Math.min(from.x, to.x), y0 = Math.min(from.y, to.y), z0 = Math.min(from.z, to.z);
        int x1 = Math.max(from.x, to.x), y1 = Math.max(from.y, to.y), z1 = Math.max(from.z, to.z);
        int sizeY = y1 - y0 + 1, sizeZ = z1 - z0 + 1, count = (x1 - x0 + 1) * sizeY * sizeZ;
        return () -> new Iterator<MutableBlockPos>() {
            final MutableBlockPos cursor = new MutableBlockPos();
            int index = 0;

            public boolean hasNext() {
                return index < count;
            }

            public MutableBlockPos next() {
                cursor.x = x0 + index / (sizeY * sizeZ);
                cursor.y = y0 + (index / sizeZ) % sizeY;
                cursor.z = z0 + index % sizeZ;
                index++;
                return cursor;
            }
        };
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        @Override
        public BlockPos func_185334_h() {
            return new BlockPos(x, y, z);
        }
    }
}
