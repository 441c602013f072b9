package org.brivobex.data.consumer.obfuscator;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

/**
 * 数据脱敏
 * 要求被脱敏的原始数据不为空或不为空串
 */
public class DataObfuscatorOriginRequiredException extends DataQueryException {
    private static final long serialVersionUID = -4634832412633415746L;

    public DataObfuscatorOriginRequiredException() {
        super(BizStatus.requiredObfuscateOrigin);
    }
}
