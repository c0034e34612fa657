/*
 * One offer row of the offers list. Only the promo picture and the web link have getters, so id,
 * discount and promo code can be set but are never read back here.
 */
package com.garriza.drivilldriver.pojo;

/**
 * One offer of the offers and news list: its promo code, discount, image and web link.
 */
public class OfferListingData {

    /**
     * These three fields are filled through their setters, and no getter in this class returns
     * them.
     */
    private int id;
    private int discount;
    private String promoCode;
    private String promoPic;
    private String webLink;

    public void setId(int id) {
        this.id = id;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getPromoPic() {
        return promoPic;
    }

    public void setPromoPic(String promoPic) {
        this.promoPic = promoPic;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }
}
