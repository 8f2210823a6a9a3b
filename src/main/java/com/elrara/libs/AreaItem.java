/*
 * Immutable value read from one row of areas.txt and built only within AddressProvider's package.
 * Whether it is a province or a city comes from the code alone, not from a stored field.
 */
package com.elrara.libs;

/**
 * 一个省或地级市（assets/areas.txt 的一行）：区划代码、名称、车牌前缀，省另有拼音首字母。
 */
public class AreaItem {
    private final String code;
    private final String name;
    private final String plate;
    private final char letter;

    AreaItem(String code, String name, String plate, char letter) {
        this.code = code;
        this.name = name;
        this.plate = plate;
        this.letter = letter;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** 省是车牌简称（如“粤”），市是简称加字母（如“粤B”）。 */
    public String getPlate() {
        return plate;
    }

    /** 省名拼音首字母，市是空格。 */
    public char getLetter() {
        return letter;
    }

    /** 省（代码以 0000 结尾）下有市，市下没有再细的一级。 */
    public boolean hasChild() {
        return code.endsWith("0000");
    }
}
