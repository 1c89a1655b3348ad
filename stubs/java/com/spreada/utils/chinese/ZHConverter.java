// Stand-in for java-zhconverter (com.spreada.utils.chinese.ZHConverter), written from this app's callers; not the library's code.
package com.spreada.utils.chinese;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Converts Chinese text between simplified and traditional characters. The instance for
 * {@link #TRADITIONAL} turns text into traditional characters, the one for {@link #SIMPLIFIED}
 * into simplified ones. The conversion itself is done by opencc4j.
 */
public class ZHConverter {

    public static final int TRADITIONAL = 0;
    public static final int SIMPLIFIED = 1;

    private static final ZHConverter[] CONVERTERS = {new ZHConverter(TRADITIONAL), new ZHConverter(SIMPLIFIED)};

    private final int mTarget;

    private ZHConverter(int target) {
        mTarget = target;
    }

    /**
     * The converter into the given script: {@link #TRADITIONAL} or {@link #SIMPLIFIED}.
     */
    public static ZHConverter getInstance(int converterType) {
        if (converterType < 0 || converterType >= CONVERTERS.length) {
            throw new IllegalArgumentException("converterType must be TRADITIONAL or SIMPLIFIED");
        }
        return CONVERTERS[converterType];
    }

    /**
     * The text in this converter's script; null stays null.
     */
    public String convert(String in) {
        if (in == null || in.isEmpty()) {
            return in;
        }
        return mTarget == TRADITIONAL ? ZhConverterUtil.toTraditional(in) : ZhConverterUtil.toSimple(in);
    }
}
