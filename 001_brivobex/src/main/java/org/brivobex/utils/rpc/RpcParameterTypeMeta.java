package org.brivobex.utils.rpc;

/**
 * Describes a parameter or return type by its raw Class alone.
 */
public interface RpcParameterTypeMeta {


    /**
     * 获取参数对应的原始类型
     * <p>
     * 如果是`int[]`类型, 这应该返回`int[]`的`Class`.(`[I`)
     * <p>
     * 如果是`String`类型, 这应该返回`String`的`Class`.
     * <p>
     * 更多详细信息请参考 {@link java.lang.Class }
     */
    Class<?> getRawType();


}
