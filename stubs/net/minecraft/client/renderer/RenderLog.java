// Stand-in recorder (not part of the game): holds the translation stack and current colour that the renderer stand-ins share, and the draws they record for the host and tests.
package net.minecraft.client.renderer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public final class RenderLog {

    /** One recorded draw: a batch of vertices, or a text draw. */
    public static final class Draw {
        /** GL mode (GL_QUADS 7, GL_LINES 1, GL_LINE_LOOP 2, GL_LINE_STRIP 3, ...), or -1 for a text draw. */
        public final int mode;
        /** Each vertex as {x, y, z, r, g, b, a}, already moved by the translation in effect. */
        public final List<double[]> vertices;
        /** The drawn string, or null for a vertex draw. */
        public final String text;
        /** The ARGB colour given to drawString; 0 for a vertex draw. */
        public final int color;

        Draw(int mode, List<double[]> vertices, String text, int color) {
            this.mode = mode;
            this.vertices = Collections.unmodifiableList(new ArrayList<double[]>(vertices));
            this.text = text;
            this.color = color;
        }

        @Override
        public String toString() {
            return text != null ? "text \"" + text + "\"" : "mode " + mode + ", " + vertices.size() + " vertices";
        }
    }

    private static final List<Draw> DRAWS = new ArrayList<Draw>();
    private static final Deque<double[]> STACK = new ArrayDeque<double[]>();
    private static double[] translation = new double[3];
    private static float[] color = {1.0F, 1.0F, 1.0F, 1.0F};

    private RenderLog() {
    }

    /** What was recorded since the last clear, in drawing order. */
    public static synchronized List<Draw> draws() {
        return Collections.unmodifiableList(new ArrayList<Draw>(DRAWS));
    }

    /** Forgets the draws, empties the translation stack to identity and sets the colour to opaque white. */
    public static synchronized void clear() {
        DRAWS.clear();
        STACK.clear();
        translation = new double[3];
        color = new float[] {1.0F, 1.0F, 1.0F, 1.0F};
    }

    // ---- used by the stand-ins of GlStateManager, GL11, BufferBuilder and FontRenderer ----

    public static synchronized void pushMatrix() {
        STACK.push(translation.clone());
    }

    /** A pop with nothing pushed is ignored, as GL ignores a stack underflow. */
    public static synchronized void popMatrix() {
        if (!STACK.isEmpty()) {
            translation = STACK.pop();
        }
    }

    public static synchronized void translate(double x, double y, double z) {
        translation[0] += x;
        translation[1] += y;
        translation[2] += z;
    }

    public static synchronized void setColor(float r, float g, float b, float a) {
        color = new float[] {r, g, b, a};
    }

    public static synchronized float[] getColor() {
        return color.clone();
    }

    /** A vertex {x, y, z, r, g, b, a} moved by the current translation. */
    public static synchronized double[] vertex(double x, double y, double z, float r, float g, float b, float a) {
        return new double[] {x + translation[0], y + translation[1], z + translation[2], r, g, b, a};
    }

    public static synchronized void addDraw(int mode, List<double[]> vertices) {
        DRAWS.add(new Draw(mode, vertices, null, 0));
    }

    /** A text draw at the current translation + (x, y, 0), coloured from the ARGB int. */
    public static synchronized void addText(String text, int x, int y, int argb) {
        float a = ((argb >>> 24) & 0xFF) / 255.0F;
        float r = ((argb >>> 16) & 0xFF) / 255.0F;
        float g = ((argb >>> 8) & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        List<double[]> at = new ArrayList<double[]>();
        at.add(vertex(x, y, 0.0, r, g, b, a));
        DRAWS.add(new Draw(-1, at, text, argb));
    }
}
