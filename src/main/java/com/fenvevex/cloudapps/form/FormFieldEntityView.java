/*
 * Declares an empty subclass of FormFieldView that adds no members.
 */
package com.fenvevex.cloudapps.form;

public class FormFieldEntityView extends FormFieldView{
}
