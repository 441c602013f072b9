package org.brivobex.utils.dispatcher;

/**
 * 资源调用接口 .
 */
public interface ResourceInvocation<Arg,Result>{
    /**
     * 调用资源 .
     * @param invokeArgument 调用参数对象 .
     * @return 调用结果对象 .
     */
    Result invoke(Arg invokeArgument) ;
}
