package com.talviren.httplib.own.dto;

/**
 * The user's gold balance and points.
 */
public class UserWalletDto {
    private double balance;
    private double points;

    public double getBalance() {
        return balance;
    }

    public double getPoints() {
        return points;
    }
}
