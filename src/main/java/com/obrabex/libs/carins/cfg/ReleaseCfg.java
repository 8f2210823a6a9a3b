/*
 * Fixes the active build environment: currentEnv picks one of the four Env values as a
 * compile-time constant.
 */
package com.obrabex.libs.carins.cfg;

public class ReleaseCfg {

    public static enum Env {
        EVN_OFFICAIL,
        EVN_PRE, // 预发环境
        EVN_TEST, // 测试环境
        EVN_CUSTOM, // 定制环境
    }

    public static final Env currentEnv = Env.EVN_OFFICAIL;
}
