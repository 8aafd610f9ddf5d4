package com.torroren.goldt.mywifi.bean;

/**
 * One slice of PieChart_View: its colour, its value and its name.
 */
public class PieChartBean {
    private int color;
    private int value;
    private String name;

    public PieChartBean(int color, int value, String name) {
        this.color = color;
        this.value = value;
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
