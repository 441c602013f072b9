/*
 * Holds an asset as a double balance plus unit text, parsing and printing the "balance unit" form;
 * the unit keeps its leading space, so toString appends it with no separator.
 */
package org.brivobex.eos.domain.mortgage;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * 数链资产：余额及单位，字符串形式为 "余额 单位"。
 */
@Slf4j
@Data
public class BrivoBexAsset {

    /**
     * DecimalFormat is not thread-safe, so each thread has its own; its symbols are fixed so the
     * text reads "1.5000" whatever the default locale.
     */
    private static ThreadLocal<DecimalFormat> df4 = ThreadLocal.withInitial(() -> new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT)));

    /**
     * 余额
     */
    private double balance;

    /**
     * 单位
     */
    private String unit;

    /**
     * Returns null, never throwing, for null or empty text, text without a space, or a non-numeric
     * balance; the last two are logged.
     */
    public static BrivoBexAsset from(String balanceStr) {
        if (balanceStr == null || balanceStr.isEmpty()) {
            return null;
        }
        int unitIndex = balanceStr.lastIndexOf(" ");
        if (unitIndex == -1) {
            log.error("Exception when parse balance {} targetunit {}", balanceStr, null);
            return null;
        }
        String data = balanceStr.substring(0, unitIndex);
        // Splitting at the last space keeps that space in unit: "1.5 UDT" gives data "1.5" and
        // unit " UDT", printed back as "1.5000 UDT".
        String unit = balanceStr.substring(unitIndex);
        try {
            return new BrivoBexAsset(Double.parseDouble(data), unit);
        } catch (NumberFormatException ex) {
            log.error("Exception when parse balance {} targetunit {}", balanceStr, unit);
        }
        return null;
    }

    @Override
    public String toString() {
        // A NaN balance yields an empty string, dropping the unit too.
        if (Double.isNaN(this.balance)) {
            return "";
        }
        return df4.get().format(this.balance) + this.unit;
    }

    public BrivoBexAsset(double balance, String unit) {
        this.balance = balance;
        this.unit = unit;
    }
}
