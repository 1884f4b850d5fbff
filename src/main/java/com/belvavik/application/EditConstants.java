package com.belvavik.application;

import java.text.DecimalFormatSymbols;

/**
 * Values shared by the engine's text input fields.
 */
public class EditConstants {
    /**
     * The current locale's decimal separator, e.g. "." for English and "," for German.
     */
    public static final String decimalSeparator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
}
