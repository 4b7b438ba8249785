package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's GoalSelector: goals by priority (lower first). Each selection pass
 * stops the goals that cannot continue, then starts each usable goal whose flags are free or held
 * by interruptable goals of a worse priority, then ticks the running goals.
 */
public class GoalSelector {

    private record Entry(int priority, Goal goal) {}

    private final List<Entry> goals = new ArrayList<>();
    private final List<Entry> running = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        // Vanilla keeps goals in insertion order without sorting them; there, priority matters
        // only when goals compete for a flag.
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    public void removeGoal(Goal goal) {
        for (Entry e : List.copyOf(running)) {
            if (e.goal == goal) stop(e);
        }
        goals.removeIf(e -> e.goal == goal);
    }

    public boolean isRunning(Goal goal) {
        return running.stream().anyMatch(e -> e.goal == goal);
    }

    public List<Goal> getRunningGoals() {
        return running.stream().map(Entry::goal).toList();
    }

    private void stop(Entry e) {
        running.remove(e);
        locks.values().removeIf(holder -> holder == e);
        e.goal.stop();
    }

    /**
     * No flag can be disabled here, unlike vanilla, so no goal is ever held back or stopped
     * because of a disabled flag.
     */
    public void tick() {
        for (Entry e : List.copyOf(running)) {
            if (!e.goal.canContinueToUse()) stop(e);
        }
        for (Entry e : goals) {
            if (running.contains(e) || !canReplaceAll(e) || !e.goal.canUse()) continue;
            for (Goal.Flag flag : e.goal.getFlags()) {
                Entry holder = locks.get(flag);
                if (holder != null) stop(holder);
                locks.put(flag, e);
            }
            running.add(e);
            e.goal.start();
        }
        tickRunningGoals(true);
    }

    private boolean canReplaceAll(Entry e) {
        for (Goal.Flag flag : e.goal.getFlags()) {
            Entry holder = locks.get(flag);
            if (holder != null && (holder.priority <= e.priority || !holder.goal.isInterruptable())) return false;
        }
        return true;
    }

    public void tickRunningGoals(boolean all) {
        for (Entry e : List.copyOf(running)) {
            if (running.contains(e) && (all || e.goal.requiresUpdateEveryTick())) e.goal.tick();
        }
    }
}
