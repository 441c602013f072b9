/*
 * Metadata for a registered service: name, backing instance, methods and custom parsers. Methods
 * are looked up by name, return type name and parameter type names.
 */
package org.brivobex.utils.rpc;

import org.brivobex.utils.interfaces.Namable;
import org.brivobex.utils.rpc.parser.RpcParser;

public interface RpcServiceMeta extends Namable {


    @Override
    String getName();


    Object getServiceInstance();


    RpcMethodMeta[] getMethods();


    RpcParser[] getCustomParameterParsers();


    /**
     * Assumes a void return, matching on void.class.getName(), which is "void".
     */
    default RpcMethodMeta getMethod(String methodName, String[] parameters) {
        return getMethod(methodName, void.class.getName(), parameters);
    }


    RpcMethodMeta getMethod(String methodName, String requiredReturnTypeName, String[] requiredParameterTypeName);


}
