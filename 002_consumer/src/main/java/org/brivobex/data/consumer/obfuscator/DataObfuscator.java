package org.brivobex.data.consumer.obfuscator;

/**
 * Returns size values derived from origin; per the contract, none of them is the original value in
 * plain form.
 */
public interface DataObfuscator {
    /***
     * <p>数据脱敏</p>
     * <p>将一个原始数据脱敏成一组数据</p>
     *
     * @param origin 必填，原始的需要保护的数据
     * @param size   必填，原始数据脱敏后扩展的数量
     * @return 原始数据脱敏后的非原始的数据集合
     */
    String[] obfuscate(String origin, int size);
}
