package com.obrabex.libs.platform;

/**
 * 第三方平台的公共类型，PlatformFacotry.createPlatform 返回它，调用方再转换成具体平台类。
 */
public interface IPlatformBase {
}
