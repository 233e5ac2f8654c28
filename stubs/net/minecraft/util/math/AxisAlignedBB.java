// Stand-in for Minecraft 1.12.2's AxisAlignedBB (not the game's code): an immutable box.
package net.minecraft.util.math;

/**
 * Two boxes with the same bounds are not equal here because equals and hashCode are not
 * overridden, unlike the game's class, which compares the six bounds.
 */
public class AxisAlignedBB {
    public final double minX;
    public final double field_72338_b;
    public final double minZ;
    public final double maxX;
    public final double field_72337_e;
    public final double maxZ;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.field_72338_b = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.field_72337_e = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /** The unit box of a block. */
    public AxisAlignedBB(BlockPos pos) {
        this(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(),
                pos.func_177958_n() + 1, pos.func_177956_o() + 1, pos.func_177952_p() + 1);
    }

    public AxisAlignedBB func_186662_g(double value) {
        return func_72314_b(value, value, value);
    }

    /** Grown by x, y and z on both sides of each axis. */
    public AxisAlignedBB func_72314_b(double x, double y, double z) {
        return new AxisAlignedBB(minX - x, field_72338_b - y, minZ - z, maxX + x, field_72337_e + y, maxZ + z);
    }

    public AxisAlignedBB offset(double x, double y, double z) {
        return new AxisAlignedBB(minX + x, field_72338_b + y, minZ + z, maxX + x, field_72337_e + y, maxZ + z);
    }

    public boolean intersects(AxisAlignedBB other) {
        return minX < other.maxX && maxX > other.minX
                && field_72338_b < other.field_72337_e && field_72337_e > other.field_72338_b
                && minZ < other.maxZ && maxZ > other.minZ;
    }
}
