/*
 * Generic envelope with code and result strings plus a typed payload, data, all printed by
 * toString.
 */
package com.priberix.pop.model;

public class PopResponse<T> {

    public String code;
    public String result;
    public T data;

    @Override
    public String toString() {
        return "PopResponse{" + "code='" + code + '\'' + ", result='" + result + '\'' + ", data=" + data + '}';
    }
}
