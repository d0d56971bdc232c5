/*
 * Orders strings alphabetically with letter case ignored, by delegating to compareToIgnoreCase.
 */
package com.fenvevex.cloudapps.util.pingying;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {
    public int compare(String ostr1, String ostr2) {
        return ostr1.compareToIgnoreCase(ostr2);
    }
}
