/*
 * Immutable value naming a requirement type, a collection and the level needed in it.
 */
package net.zenvanor.vortexprisoncore.api.requirement;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class Requirement {

    private final RequirementType type;
    private final String collection;
    private final int level;
}
