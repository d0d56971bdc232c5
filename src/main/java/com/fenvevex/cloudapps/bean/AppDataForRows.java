/*
 * Wraps a list of rows held in its own inner type with the same four fields.
 */
package com.fenvevex.cloudapps.bean;

import java.util.List;

public class AppDataForRows 
{
	List<AppDataForRowList> data;
	public class AppDataForRowList{
		public String icon;
		public String key_name;
		public String id;
		public String module_code;
	};
}
