/*
 * Plain data holder for one contact: display name, phone number, contact id and icon value.
 */
package com.fenvevex.cloudapps.util.pingying;

public class ContactBean {
	public String name;
	public String number;
	public long contactId;
	public int icon;

}
