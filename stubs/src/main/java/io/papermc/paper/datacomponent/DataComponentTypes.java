// Stand-in for the Paper API (io.papermc.paper.datacomponent.DataComponentTypes): only the members VortexPrisonCore calls.
package io.papermc.paper.datacomponent;

public final class DataComponentTypes {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>();
}
