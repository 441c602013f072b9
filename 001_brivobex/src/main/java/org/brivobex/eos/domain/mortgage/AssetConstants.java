package org.brivobex.eos.domain.mortgage;

public class AssetConstants {

    /**
     * The leading space is part of the mark, matching the unit format BrivoBexAsset keeps.
     */
    public static final String  UDT_MARK = " UDT";

    public static final String UCT_MARK = " SYS";
}
