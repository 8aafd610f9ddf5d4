/*
 * Integer codes for the language choice, where 0 means follow the system language.
 */
package com.torroren.goldt.mywifi.bean.entity;

public class LanguageType {
    public static final int FOLLOW_SYSTEM = 0;
    public static final int ENGLISH = 1;
    public static final int SIMPLE_CHINISE = 2;
    public static final int TRADITIONAL_CHINESE = 3;
}
