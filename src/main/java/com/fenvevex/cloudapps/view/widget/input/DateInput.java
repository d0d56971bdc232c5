/*
 * Declares DateInput as a class with no members of its own.
 */
package com.fenvevex.cloudapps.view.widget.input;

public class DateInput {
}
