/*
 * Holds one key/value pair of an item property, as filled by DetailItemVO.fillPropertyList.
 */
package com.melrovan.manager.entity;

public class DetailPropertyMap {
    public String key;
    public String value;
}
