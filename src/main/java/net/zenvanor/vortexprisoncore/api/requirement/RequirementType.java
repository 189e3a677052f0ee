/*
 * Kinds of requirement; COLLECTION is the only constant declared.
 */
package net.zenvanor.vortexprisoncore.api.requirement;

public enum RequirementType {
    COLLECTION,
    ;
}
