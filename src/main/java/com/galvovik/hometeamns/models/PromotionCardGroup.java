/*
 * Holds a named group of PromotionDealsData items with an id and an integer display type. Every
 * field is final, set once by the constructor and read back through the getters.
 */
package com.galvovik.hometeamns.models;

import java.util.List;

public final class PromotionCardGroup {
    private final int id;
    private final String name;
    private final int displayType;
    private final List<PromotionDealsData> items;

    public PromotionCardGroup(int id, String name, int displayType, List<PromotionDealsData> items) {
        this.id = id;
        this.name = name;
        this.displayType = displayType;
        // The list is stored as given, not copied, so changes the caller makes through its own
        // reference show up in getItems.
        this.items = items;
    }

    public final int getDisplayType() {
        return displayType;
    }

    public final int getId() {
        return id;
    }

    public final List<PromotionDealsData> getItems() {
        return items;
    }

    public final String getName() {
        return name;
    }
}
