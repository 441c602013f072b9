/*
 * Turns a loosely typed value into a boolean. Null gives false, an Integer is true only when it
 * equals BizConstants.bool_true, and a Boolean gives its own value. Anything else, such as the
 * string "true", gives false.
 */
package org.brivobex.data.consumer.utils;

import java.util.Objects;

import org.brivobex.data.consumer.BizConstants;

public final class BooleanUtil {
	
	private BooleanUtil() {
		
	}
	
	public static boolean toBoolean(Object input) {
		if(Objects.isNull(input))
			return false;
		
		if(input instanceof Integer)
			return (BizConstants.bool_true == (Integer) input ? true : false);
		else if(input instanceof Boolean)
			return ((Boolean) input).booleanValue();
		
		return false;
	}

}
