// Stand-in for the Paper API (org.bukkit.persistence.PersistentDataType): the value types VortexPrisonCore stores.
package org.bukkit.persistence;

import java.util.List;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;
    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;
    PersistentDataType<Long, Long> LONG = () -> Long.class;
    PersistentDataType<String, String> STRING = () -> String.class;
    ListTypes LIST = new ListTypes();

    /**
     * Paper's types also convert to and from a primitive form, while each type here only names its
     * class.
     */
    Class<C> getComplexType();

    final class ListTypes {
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static final PersistentDataType<List<String>, List<String>> STRINGS = () -> (Class) List.class;

        public PersistentDataType<List<String>, List<String>> strings() {
            return STRINGS;
        }
    }
}
