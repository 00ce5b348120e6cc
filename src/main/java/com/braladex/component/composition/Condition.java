/*
 * Plain public-field holder for a query condition, with a helper that copies a list of conditions
 * into an array.
 */
package com.braladex.component.composition;

import java.util.List;

public class Condition {
    public String[] Fields;
    public String[] Navigations;
    public String Lambda;
    public double Latitude;
    public double Longitude;
    public String Converter;

    public static Condition[] convertListToArray(List<Condition> conditions) {
        // Copies element by element in list order; an empty list gives an empty array, and a null
        // list throws NullPointerException.
        int length = conditions.size();
        Condition[] result = new Condition[length];
        for (int i = 0; i < length; i++) {
            result[i] = conditions.get(i);
        }
        return result;
    }
}
