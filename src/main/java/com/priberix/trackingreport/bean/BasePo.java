package com.priberix.trackingreport.bean;

/**
 * The tracking server's answer, {code, result, data}; "0000" is success.
 */
public class BasePo {
    public String code;
    public String result;
    public Object data;

    public BasePo() {
    }

    @Override
    public String toString() {
        return "BasePo{code=" + code + ", result=" + result + ", data=" + data + "}";
    }
}
