package org.brivobex.data.consumer.obfuscator;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

/**
 * 数据脱敏
 * 要求脱敏后的数据数量大于零
 */
public class DataObfuscatorSizeOutOfBoundException extends DataQueryException {

    private static final long serialVersionUID = 2990904897714146810L;

    public DataObfuscatorSizeOutOfBoundException(int size) {
        // The rejected size is appended to the status message. For example, a size of -1 ends the
        // message with "-1".
        super(BizStatus.outOfBoundObfuscateSize.getCode(),
                BizStatus.outOfBoundObfuscateSize.getMsg() + String.valueOf(size));
    }
}
