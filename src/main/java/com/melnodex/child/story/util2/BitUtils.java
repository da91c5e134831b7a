package com.melnodex.child.story.util2;

/**
 * 位运算工具
 * */
public class BitUtils {
    private static final int VALUE_ONE = 1;
    private static final int VALUE_TWO = 2;

    /**
     * 判断数值是否为偶数count&1==0
     * @param count 数值
     * @return 是偶数返回true
     * */
    public static boolean isEven(int count) {
        // A negative odd number gives remainder -1, which is still not 0, so the result is correct
        // for negative input.
        return count % VALUE_TWO == 0;
    }
}
