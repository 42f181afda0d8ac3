package com.mellador.unionsdk.model;

/**
 * 广告计划
 */
public class Plan {
}
