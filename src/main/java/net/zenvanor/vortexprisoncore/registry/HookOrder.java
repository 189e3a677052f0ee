/*
 * Ordering slots, from FIRST to LAST, that RegisterJoinHook gives to join hooks.
 */
package net.zenvanor.vortexprisoncore.registry;

public enum HookOrder {
    FIRST,
    EARLY,
    NORMAL,
    LATE,
    LAST;
}
