/*
 * Writes a Date as its epoch seconds through writeInt, and the cast to int keeps only the low 32
 * bits of that count.
 */
package org.brivobex.eos.fc.serializers;

import java.io.IOException;
import java.io.ObjectOutput;
import java.util.Date;

import org.brivobex.eos.fc.helper.TimePointHelper;

public class TimePointSecSerializer implements EosSerializer<Date>{
    @Override
    public void serialize(ObjectOutput fcout, Date date) throws IOException {
        long time = TimePointHelper.convertDateToTimepointSeconds(date);
        fcout.writeInt((int) time);
    }
}
