package com.jd.push;

/**
 * Push service regions. Each constant carries its Chinese name as a comment.
 */
public enum Region {

    China,  /* 中国 */
    Global, /* 全球 */
    Europe, /* 欧洲 */
    Russia; /* 俄罗斯 */
}
