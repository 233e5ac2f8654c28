// Stand-in for Minecraft 1.12.2's Tessellator (not the game's code): one shared buffer; draw records its batch in RenderLog.
package net.minecraft.client.renderer;

public class Tessellator {

    private static final Tessellator INSTANCE = new Tessellator();

    private final BufferBuilder buffer = new BufferBuilder();

    private Tessellator() {
    }

    /** getInstance */
    public static Tessellator func_178181_a() {
        return INSTANCE;
    }

    /** getBuffer */
    public BufferBuilder func_178180_c() {
        return buffer;
    }

    /** draw: records the buffer's batch and ends it */
    public void func_78381_a() {
        buffer.finishAndRecord();
    }
}
