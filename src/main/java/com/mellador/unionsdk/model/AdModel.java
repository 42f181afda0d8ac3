/*
 * One cached bidding ad: the vendor's ad object with its price and base price.
 */
package com.mellador.unionsdk.model;

/**
 * 缓存的竞价广告
 */
public class AdModel {
    public Object thirdPartAd;
    public int price;
    public int basePrice;
}
