/*
 * Mutable profile for the scale, filled one setter at a time; toString is the only reader here.
 */
package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity;

/**
 * The user profile the scale measures against: height in cm, sex 1 = male, 2 = female, weight in
 * tenths of a kg, adc the last impedance reading.
 */
public class User {

    private int id;
    private int age;
    private int height;
    private int sex;
    private int adc;
    /**
     * Tenths of a kg, so 65.5 kg is stored as 655.
     */
    private int weight;

    public void setId(int id) {
        this.id = id;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAdc(int adc) {
        this.adc = adc;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", age=" + age + ", height=" + height + ", sex=" + sex + ", adc=" + adc
                + ", weight=" + weight + "}";
    }
}
