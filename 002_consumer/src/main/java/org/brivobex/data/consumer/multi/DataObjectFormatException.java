/*
 * Reports a data value that could not be converted to the type a formula needs, under the
 * errorDataObjectFormat status.
 */
package org.brivobex.data.consumer.multi;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class DataObjectFormatException extends DataQueryException {
    private static final long serialVersionUID = -6521299805616920229L;

    /**
     * The message appends the value's runtime class and the target type, such as "class
     * java.lang.Boolean --> class java.lang.Double"; a null value would throw NullPointerException
     * here.
     */
    public DataObjectFormatException(Object value, Class type) {
        super(
                BizStatus.errorDataObjectFormat.getCode(),
                BizStatus.errorDataObjectFormat.getMsg() +
                        value.getClass().toString() +
                        " --> " +
                        type.toString());
    }

    /**
     * Wraps a parse failure and keeps it as the cause.
     */
    public DataObjectFormatException(Throwable cause) {
        super(BizStatus.errorDataObjectFormat, cause);
    }
}
