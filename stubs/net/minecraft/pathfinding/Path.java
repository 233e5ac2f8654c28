// Stand-in for Minecraft 1.12.2's Path (not the game's code): points and the index of the next one to reach.
package net.minecraft.pathfinding;

public class Path {
    private final PathPoint[] points;
    private int currentPathIndex;

    public Path(PathPoint[] points) {
        this.points = points;
    }

    public int func_75873_e() {
        return currentPathIndex;
    }

    public int func_75874_d() {
        return points.length;
    }

    public PathPoint func_75877_a(int index) {
        return points[index];
    }

    public boolean func_75879_b() {
        return currentPathIndex >= points.length;
    }

    public void incrementPathIndex() {
        currentPathIndex++;
    }
}
