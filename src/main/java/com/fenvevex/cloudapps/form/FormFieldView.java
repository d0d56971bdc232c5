/*
 * Declares an empty class, with no members, that FormFieldEntityView extends.
 */
package com.fenvevex.cloudapps.form;

public class FormFieldView {
}
