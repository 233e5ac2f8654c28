// Stand-in for Minecraft 1.12.2's BufferBuilder (not the game's code): collects one batch of coloured vertices, each moved by the translation in effect at endVertex.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.vertex.VertexFormat;

public class BufferBuilder {

    private boolean building;
    private int mode;
    private final List<double[]> vertices = new ArrayList<double[]>();
    private double x, y, z;
    private float r = 1.0F, g = 1.0F, b = 1.0F, a = 1.0F;

    /** begin: as in the game, beginning while a batch is open is an error */
    public void func_181668_a(int glMode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        mode = glMode;
        vertices.clear();
    }

    /** pos */
    public BufferBuilder func_181662_b(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /** color (0..1) */
    public BufferBuilder func_181666_a(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    /** endVertex */
    public void func_181675_d() {
        vertices.add(RenderLog.vertex(x, y, z, r, g, b, a));
    }

    /** Called by Tessellator.draw: as in the game, drawing with no open batch is an error. */
    void finishAndRecord() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        RenderLog.addDraw(mode, vertices);
        vertices.clear();
    }
}
