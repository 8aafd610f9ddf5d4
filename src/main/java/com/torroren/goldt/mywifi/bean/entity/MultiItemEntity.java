/*
 * Contract for list items that report an integer type code.
 */
package com.torroren.goldt.mywifi.bean.entity;

public interface MultiItemEntity {

    int getItemType();
}
