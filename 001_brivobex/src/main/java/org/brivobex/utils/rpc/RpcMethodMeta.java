/*
 * Describes one callable method of a service: its name, return and parameter types, owning
 * service, and an invoke step that takes serialized values.
 */
package org.brivobex.utils.rpc;

import org.brivobex.utils.interfaces.Namable;

public interface RpcMethodMeta extends Namable {


    @Override
    String getName();


    RpcParameterTypeMeta getReturnType();


    RpcParameterTypeMeta[] getParameters();

    RpcServiceMeta getService();


    Object invoke(RpcParameterValue[] parameters);


}
