/*
 * Plain row record with public id, key_name, module_code and icon fields.
 */
package com.fenvevex.cloudapps.bean;

public class AppDataForRowList 
{
	public String id;
	public String key_name;
	public String module_code; //标识
	public String icon;   //图片
}
