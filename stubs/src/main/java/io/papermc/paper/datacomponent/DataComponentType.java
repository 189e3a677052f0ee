// Stand-in for the Paper API (io.papermc.paper.datacomponent.DataComponentType): a kind of item data.
package io.papermc.paper.datacomponent;

public class DataComponentType<T> {
}
