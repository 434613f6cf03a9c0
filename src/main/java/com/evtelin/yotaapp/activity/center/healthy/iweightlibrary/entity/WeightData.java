/*
 * Single weight in kg, set once in the constructor and read through the getter or toString.
 */
package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity;

/**
 * A weight reading from the scale, in kg.
 */
public class WeightData {

    private double weight;

    public WeightData(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return "WeightData{weight=" + weight + "}";
    }
}
