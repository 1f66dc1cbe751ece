// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.scoreboard;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Objective registerNewObjective(String name, String criteria) {
        Objective objective = new Objective(name);
        // Bukkit throws for a name already in use; this stub replaces the old objective and
        // ignores criteria.
        objectives.put(name, objective);
        return objective;
    }

    public Collection<Objective> getObjectives() {
        return objectives.values();
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team registerNewTeam(String name) {
        Team team = new Team();
        // A name already in use replaces its team here, where Bukkit throws.
        teams.put(name, team);
        return team;
    }

    public Collection<Team> getTeams() {
        return teams.values();
    }

    /** A copy of every entry that has a score in any objective. */
    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        for (Objective objective : objectives.values()) {
            entries.addAll(objective.getScores().keySet());
        }
        return entries;
    }

    public void resetScores(String entry) {
        for (Objective objective : objectives.values()) {
            objective.getScores().remove(entry);
        }
    }
}
