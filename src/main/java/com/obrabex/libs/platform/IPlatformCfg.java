package com.obrabex.libs.platform;

/**
 * 第三方平台配置的公共类型，PlatformFacotry 按平台类型把它转换成具体配置类。
 */
public interface IPlatformCfg {
}
