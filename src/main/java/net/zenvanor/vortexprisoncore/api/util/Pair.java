/*
 * Immutable holder of a key and a value, with getters.
 */
package net.zenvanor.vortexprisoncore.api.util;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class Pair<K, V> {

    private final K key;
    private final V value;
}
