/*
 * Supplies a ranked list of string and long pairs for an economy identifier.
 */
package net.zenvanor.vortexprisoncore.api.economy;

import java.util.LinkedList;

import net.zenvanor.vortexprisoncore.api.util.Pair;

public interface EconomyTopManager {

    LinkedList<Pair<String, Long>> getToplist(String identifier);

}
