// Stand-in for Minecraft 1.12.2's EntityAITasks (not the game's code): starts, runs and stops the tasks each tick.
package net.minecraft.entity.ai;

import java.util.ArrayList;
import java.util.List;

public class EntityAITasks {
    private final List<Entry> entries = new ArrayList<>();

    private static class Entry {
        final int priority;
        final EntityAIBase task;
        boolean running;

        Entry(int priority, EntityAIBase task) {
            this.priority = priority;
            this.task = task;
        }
    }

    public void func_75776_a(int priority, EntityAIBase task) {
        entries.add(new Entry(priority, task));
        entries.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    /** A task not running starts when it should execute; a running one stops or updates. */
    public void onUpdateTasks() {
        for (Entry entry : entries) {
            if (!entry.running) {
                if (entry.task.func_75250_a()) {
                    entry.running = true;
                    entry.task.func_75249_e();
                }
            } else if (!entry.task.func_75253_b()) {
                entry.running = false;
                entry.task.func_75251_c();
            } else {
                entry.task.func_75246_d();
            }
        }
    }
}
