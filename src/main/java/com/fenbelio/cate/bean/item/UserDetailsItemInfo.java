/*
 * Describes one editable profile field: a label, a key name, the raw value as a string, optional
 * choices, two 0/1 flags and an input kind taken from the INPUT_ constants 1 to 7. The value stays
 * a string whatever the kind, and nothing here parses a number or date out of it.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;
import java.util.Arrays;

public class UserDetailsItemInfo implements Serializable {
    /**
     * 输入框必须是数字
     */
    public static final int INPUT_INT = 1;
    /**
     * 输入框必须是数字或者字符串（经度，纬度，生日）
     */
    public static final int INPUT_STRING = 2;
    /**
     * 输入框必须是浮点类型
     */
    public static final int INPUT_DOUBLE = 3;
    /**
     * 时间选择器
     */
    public static final int INPUT_DATE = 4;
    /**
     * 多项选择，如血型
     */
    public static final int INPUT_MULT = 5;
    /**
     * 可输入且支持下拉框(如，手机号，公司地址）
     */
    public static final int INPUT_RADIO = 6;
    /**
     * 地址输入框，特殊处理
     */
    public static final int INPUT_ADDRESS = 7;

    /**
     * label and name are plain strings with no check. An unset inputtype reads 0, which matches
     * none of the INPUT_ constants.
     */
    private String label;
    private String name;
    /**
     * 原生值，根据inputtype判断具体类型
     */
    private String value;
    /**
     * 如果有此值，则为可选值,多选的值为可多选
     */
    private String[] array;
    /**
     * 是否可编辑。0：否，1：是。
     * 有些为不可编辑，如手机号、邮箱等
     */
    private int isedit;
    /**
     * 是否为多选框。0：否，1：是。
     * 根据array生成一个多选框
     */
    private int ismult;
    /**
     * 输入框类型
     */
    private int inputtype;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * getArray returns the stored array itself, not a copy, so writing into it changes this
     * object; setArray likewise keeps the caller's array.
     */
    public String[] getArray() {
        return array;
    }

    public void setArray(String[] array) {
        this.array = array;
    }

    public int getIsedit() {
        return isedit;
    }

    public void setIsedit(int isedit) {
        this.isedit = isedit;
    }

    public int getIsmult() {
        return ismult;
    }

    public void setIsmult(int ismult) {
        this.ismult = ismult;
    }

    public int getInputtype() {
        return inputtype;
    }

    public void setInputtype(int inputtype) {
        this.inputtype = inputtype;
    }

    /**
     * Arrays.toString prints the contents of the choices, or null when array is unset.
     */
    @Override
    public String toString() {
        return "UserDetailsItemInfo{" +
                "label='" + label + '\'' +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", array=" + Arrays.toString(array) +
                ", isedit=" + isedit +
                ", ismult=" + ismult +
                ", inputtype=" + inputtype +
                '}';
    }
}
