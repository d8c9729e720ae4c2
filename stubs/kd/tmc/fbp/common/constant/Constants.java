// Replacement of the treasury base library (kd.tmc.fbp): shared constants
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

/**
 * Constants shared by the treasury modules.
 */
public final class Constants {

    /** 100, the divisor that turns a percentage (e.g. a guarantee or credit ratio) into a fraction. */
    public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

    private Constants() {
    }
}
