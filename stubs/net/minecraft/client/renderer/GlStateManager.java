// Stand-in for Minecraft 1.12.2's GlStateManager (not the game's code): keeps a translation stack (shared with GL11) and the current colour; every other call is state only.
package net.minecraft.client.renderer;

public class GlStateManager {

    /** pushMatrix */
    public static void func_179094_E() {
        RenderLog.pushMatrix();
    }

    /** popMatrix */
    public static void func_179121_F() {
        RenderLog.popMatrix();
    }

    /** translate */
    public static void func_179137_b(double x, double y, double z) {
        RenderLog.translate(x, y, z);
    }

    /** rotate: state only, not applied to recorded positions */
    public static void func_179114_b(float angle, float x, float y, float z) {
    }

    /** scale: state only, not applied to recorded positions */
    public static void func_179152_a(float x, float y, float z) {
    }

    /** color */
    public static void func_179131_c(float r, float g, float b, float a) {
        RenderLog.setColor(r, g, b, a);
    }

    /** depthMask */
    public static void func_179132_a(boolean flag) {
    }

    /** disableTexture2D */
    public static void func_179090_x() {
    }

    /** enableTexture2D */
    public static void func_179098_w() {
    }

    /** disableLighting */
    public static void func_179140_f() {
    }

    /** enableLighting */
    public static void func_179145_e() {
    }

    /** enableBlend */
    public static void func_179147_l() {
    }

    /** disableBlend */
    public static void func_179084_k() {
    }

    /** disableDepth */
    public static void func_179097_i() {
    }

    /** enableDepth */
    public static void func_179126_j() {
    }

    /** blendFunc with GL factor ints */
    public static void func_179112_b(int srcFactor, int dstFactor) {
    }

    /** blendFunc with factor enums */
    public static void func_187401_a(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
    }

    /** glLineWidth */
    public static void func_187441_d(float width) {
    }

    public static enum SourceFactor {
        SRC_ALPHA(770);

        public final int factor;

        SourceFactor(int factor) {
            this.factor = factor;
        }
    }

    public static enum DestFactor {
        ONE_MINUS_SRC_ALPHA(771);

        public final int factor;

        DestFactor(int factor) {
            this.factor = factor;
        }
    }
}
