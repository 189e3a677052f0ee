package net.zenvanor.vortexprisoncore.api.collections;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * An alias counting one material (from) into another collection (to), multiplied
 */
@Getter
@RequiredArgsConstructor
public class CollectionAlias {

    private final String from;
    private final String to;
    private final int multiplier;
}
