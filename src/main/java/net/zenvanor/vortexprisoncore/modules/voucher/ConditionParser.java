/*
 * Checks a condition of the form "left op right" after PlaceholderAPI, if enabled, has filled in
 * the player's placeholders.
 */
package net.zenvanor.vortexprisoncore.modules.voucher;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Evaluates voucher conditions like "%vortexprisoncore_rank% == B" for a player
 */
public final class ConditionParser {

    /**
     * Tried in this order, and the first one found is used, so ">=" and "<=" come before ">" and
     * "<" and "5 >= 3" is not split at ">".
     */
    private static final String[] OPERATORS = {"==", "!=", ">=", "<=", ">", "<"};

    private ConditionParser() {
    }

    public static boolean evaluateCondition(String condition, Player player) {
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            condition = PlaceholderAPI.setPlaceholders(player, condition);
        }
        for (String operator : OPERATORS) {
            int index = condition.indexOf(operator);
            if (index < 0) continue;
            String left = condition.substring(0, index).trim();
            String right = condition.substring(index + operator.length()).trim();
            int compared;
            try {
                // When both sides are numbers they compare numerically, e.g. "10 > 9" is true;
                // otherwise the strings compare lexicographically, so "B == B" is true.
                compared = Double.compare(Double.parseDouble(left), Double.parseDouble(right));
            } catch (NumberFormatException e) {
                compared = left.compareTo(right);
            }
            return switch (operator) {
                case "==" -> compared == 0;
                case "!=" -> compared != 0;
                case ">=" -> compared >= 0;
                case "<=" -> compared <= 0;
                case ">" -> compared > 0;
                default -> compared < 0;
            };
        }
        // Reached when the condition holds none of the operators.
        return false;
    }
}
