/*
 * Feeds five fixed rows through MultiCalcResultResolver.resolveResult with a MultiCalcArgument
 * that names the output, expression, field and type. It checks both the value and its boxed type.
 * Integer, Long, String and BigDecimal values are folded together, and the row without the field
 * is skipped. Unreadable values, unknown expressions and unknown types each raise their own
 * exception.
 */
package org.brivobex.data.consumer.multi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.brivobex.data.consumer.DataQueryClient;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.junit.jupiter.api.Test;

class MultiCalcFormulaTest {

    private final DataQueryProtocol protocol = DataQueryClient.newProtocol("consumer1", "");

    /** Rows as producers answer them: numbers of several kinds, a numeric string, a row without the field. */
    private final List<Map> rows = List.of(
            Map.of("v", 2), Map.of("v", 4L), Map.of("v", "6"), Map.of("other", 1), Map.of("v", new BigDecimal("0.5")));

    private Object calc(String expr, String type) {
        return MultiCalcResultResolver.resolveResult(rows, new MultiCalcArgument("out", expr, "v", type), protocol);
    }

    @Test
    void eachTypeAddsInItsOwnWidthAndAverageDividesByPresentValues() {
        // SHORT and BYTE sums come back as Integer 12, while INT and LONG come back as Long 12;
        // the 0.5 adds nothing, giving 2+4+6 = 12. COUNT with LONG yields the same 12L as a sum.
        assertEquals(12, calc("SUM", "short"));
        assertEquals(12, calc("add", "BYTE"));
        assertEquals(12L, calc("SUM", "INT"));
        assertEquals(12L, calc("COUNT", "LONG"));
        // Floating types keep the fraction: 2+4+6+0.5 = 12.5.
        assertEquals(12.5f, calc("SUM", "FLOAT"));
        assertEquals(12.5d, calc("ADD", "DOUBLE"));
        // AVG divides the sum 12.5 by 4, the number of rows that have v, so the row without it is
        // not counted. The result is a Double even when INTEGER or FLOAT is named.
        assertEquals(12.5d / 4, calc("AVG", "INTEGER"));
        assertEquals(12.5d / 4, calc("avg", "FLOAT"));
    }

    @Test
    void unreadableValuesAndUnknownNamesFail() {
        // "one" cannot be parsed as a number, and a Boolean is neither a number nor a string; both
        // raise DataObjectFormatException.
        List<Map> bad = List.of(Map.of("v", 1), Map.of("v", "one"));
        MultiCalcArgument sum = new MultiCalcArgument("out", "SUM", "v", "LONG");
        assertThrows(DataObjectFormatException.class, () -> MultiCalcResultResolver.resolveResult(bad, sum, protocol));
        assertThrows(DataObjectFormatException.class,
                () -> MultiCalcResultResolver.resolveResult(List.of(Map.of("v", true)), sum, protocol));
        // MAX is not a known expression, and DECIMAL is not a known type.
        assertThrows(DataObjectFormulaUnsupportedException.class, () -> calc("MAX", "LONG"));
        assertThrows(MultiCalcResultResolverUnsupportedException.class, () -> calc("SUM", "DECIMAL"));
    }
}
