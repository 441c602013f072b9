package org.brivobex.eos.domain.resource;

import lombok.Data;

/**
 * 资源限制对象。
 */
@Data
public class Limitation {

    /**
     * 已经使用
     */
    private long used;

    /**
     * 可用余量
     */
    private long available;

    /**
     * 最大值
     */
    private long max;
}
