/*
 * Holds a named group with an id and an integer display type, split into four separate lists:
 * promos, vouchers, and two lists of FlashBenefitData for flash benefits and giveaways. Every
 * field is final and set once by the constructor, and the getters return them unchanged.
 */
package com.galvovik.hometeamns.models;

import java.util.List;

public final class PromotionCardGroup2 {
    private final int id;
    private final String name;
    private final int displayType;
    private final List<PromoData> promoList;
    private final List<VoucherData> voucherList;
    private final List<FlashBenefitData> flashBenefitList;
    /**
     * Giveaways reuse the FlashBenefitData element type, so this list and flashBenefitList hold
     * the same kind of object and differ only by the field they sit in.
     */
    private final List<FlashBenefitData> giveawaysList;

    public PromotionCardGroup2(int id, String name, int displayType, List<PromoData> promoList,
            List<VoucherData> voucherList, List<FlashBenefitData> flashBenefitList,
            List<FlashBenefitData> giveawaysList) {
        this.id = id;
        this.name = name;
        this.displayType = displayType;
        this.promoList = promoList;
        this.voucherList = voucherList;
        this.flashBenefitList = flashBenefitList;
        // No list is checked or copied, so a null passes straight through to its getter, and
        // callers share the same list objects.
        this.giveawaysList = giveawaysList;
    }

    public final int getDisplayType() {
        return displayType;
    }

    public final List<FlashBenefitData> getFlashBenefitList() {
        return flashBenefitList;
    }

    public final List<FlashBenefitData> getGiveawaysList() {
        return giveawaysList;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final List<PromoData> getPromoList() {
        return promoList;
    }

    public final List<VoucherData> getVoucherList() {
        return voucherList;
    }
}
