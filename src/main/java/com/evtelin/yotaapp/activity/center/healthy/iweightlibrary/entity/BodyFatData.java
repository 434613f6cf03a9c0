/*
 * Value holder for one body-fat result. Every field is set in the constructor and only read
 * afterwards, and toString prints them all.
 */
package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity;

/**
 * A body-fat record from the scale: weight in kg, rates in percent, bmr in kcal, uvi the visceral
 * fat level. A record without a date is not a finished measurement.
 */
public class BodyFatData {

    private String date;
    private double weight;
    private double bmi;
    private double bfr;
    private double rom;
    private double vwc;
    private double bm;
    private double sfr;
    private double bmr;
    private double pp;
    private int uvi;
    private int bodyAge;
    private int adc;

    /**
     * Arguments follow the field order, date first and the three ints last; two doubles passed in
     * swapped order still compile.
     */
    public BodyFatData(String date, double weight, double bmi, double bfr, double rom, double vwc, double bm,
                       double sfr, double bmr, double pp, int uvi, int bodyAge, int adc) {
        this.date = date;
        this.weight = weight;
        this.bmi = bmi;
        this.bfr = bfr;
        this.rom = rom;
        this.vwc = vwc;
        this.bm = bm;
        this.sfr = sfr;
        this.bmr = bmr;
        this.pp = pp;
        this.uvi = uvi;
        this.bodyAge = bodyAge;
        this.adc = adc;
    }

    public String getDate() {
        return date;
    }

    public double getWeight() {
        return weight;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBfr() {
        return bfr;
    }

    public double getRom() {
        return rom;
    }

    public double getVwc() {
        return vwc;
    }

    public double getBm() {
        return bm;
    }

    public double getSfr() {
        return sfr;
    }

    public double getBmr() {
        return bmr;
    }

    public double getPp() {
        return pp;
    }

    public int getUvi() {
        return uvi;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public int getAdc() {
        return adc;
    }

    @Override
    public String toString() {
        // Prints every field in constructor order, date included.
        return "BodyFatData{date=" + date + ", weight=" + weight + ", bmi=" + bmi + ", bfr=" + bfr + ", rom=" + rom
                + ", vwc=" + vwc + ", bm=" + bm + ", sfr=" + sfr + ", bmr=" + bmr + ", pp=" + pp + ", uvi=" + uvi
                + ", bodyAge=" + bodyAge + ", adc=" + adc + "}";
    }
}
