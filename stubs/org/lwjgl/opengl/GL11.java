// Stand-in for LWJGL 2's GL11 (not LWJGL's code): OpenGL's constant values; immediate mode is recorded in RenderLog, the matrix stack is GlStateManager's, other calls are state only.
package org.lwjgl.opengl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.renderer.RenderLog;

public final class GL11 {

    public static final int GL_LINES = 0x0001;
    public static final int GL_LINE_LOOP = 0x0002;
    public static final int GL_QUADS = 0x0007;
    public static final int GL_SRC_ALPHA = 0x0302;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
    public static final int GL_LIGHTING = 0x0B50;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_ALL_ATTRIB_BITS = 0x000FFFFF;

    /** GL_CURRENT_BIT: the attribute group that holds the current colour. */
    private static final int CURRENT_BIT = 0x0001;

    private static final Deque<float[]> ATTRIB_COLORS = new ArrayDeque<float[]>();
    private static List<double[]> immediate;
    private static int immediateMode;

    private GL11() {
    }

    public static void glPushMatrix() {
        RenderLog.pushMatrix();
    }

    public static void glPopMatrix() {
        RenderLog.popMatrix();
    }

    /** Of the attribute state, only the current colour is kept (when the mask holds GL_CURRENT_BIT). */
    public static void glPushAttrib(int mask) {
        ATTRIB_COLORS.push((mask & CURRENT_BIT) != 0 ? RenderLog.getColor() : null);
    }

    public static void glPopAttrib() {
        if (!ATTRIB_COLORS.isEmpty()) {
            float[] c = ATTRIB_COLORS.pop();
            if (c != null) {
                RenderLog.setColor(c[0], c[1], c[2], c[3]);
            }
        }
    }

    public static void glEnable(int cap) {
    }

    public static void glDisable(int cap) {
    }

    public static void glBlendFunc(int sfactor, int dfactor) {
    }

    public static void glLineWidth(float width) {
    }

    public static void glColor4f(float red, float green, float blue, float alpha) {
        RenderLog.setColor(red, green, blue, alpha);
    }

    public static void glBegin(int mode) {
        immediateMode = mode;
        immediate = new ArrayList<double[]>();
    }

    /** A vertex outside glBegin/glEnd is ignored. */
    public static void glVertex3d(double x, double y, double z) {
        if (immediate != null) {
            float[] c = RenderLog.getColor();
            immediate.add(RenderLog.vertex(x, y, z, c[0], c[1], c[2], c[3]));
        }
    }

    public static void glVertex3f(float x, float y, float z) {
        glVertex3d(x, y, z);
    }

    /** A glEnd without glBegin is ignored. */
    public static void glEnd() {
        if (immediate != null) {
            RenderLog.addDraw(immediateMode, immediate);
            immediate = null;
        }
    }
}
