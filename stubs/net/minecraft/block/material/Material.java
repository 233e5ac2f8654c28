// Stand-in for Minecraft 1.12.2's Material (not the game's code): solid, movement-blocking and replaceable flags.
package net.minecraft.block.material;

public class Material {
    public static final Material AIR = new Material(false, false, true);
    public static final Material ROCK = new Material(true, true, false);
    public static final Material WOOD = new Material(true, true, false);
    /**
     * Marked replaceable here, while the game's plants material is not; its replaceable grass uses
     * the vine material instead.
     */
    public static final Material PLANTS = new Material(false, false, true);
    public static final Material field_151586_h = new Material(false, false, true);
    public static final Material field_151587_i = new Material(false, false, true);

    private final boolean solid;
    private final boolean blocksMovement;
    private final boolean replaceable;

    private Material(boolean solid, boolean blocksMovement, boolean replaceable) {
        this.solid = solid;
        this.blocksMovement = blocksMovement;
        this.replaceable = replaceable;
    }

    public boolean func_76220_a() {
        return solid;
    }

    public boolean func_76230_c() {
        return blocksMovement;
    }

    public boolean isReplaceable() {
        return replaceable;
    }
}
