/*
 * ORMLite-mapped row for the cache table. The url field is the primary key, data holds the stored
 * text, and two millisecond timestamps record creation and update.
 */
package com.belvirix.frwe.db;

import com.j256.ormlite.field.DatabaseField;

public class CacheDBField {
	@DatabaseField(id = true, canBeNull = false)
	public String url;

	@DatabaseField(canBeNull = false)
	public String data;

	@DatabaseField(canBeNull = false)
	public long createDate;

	@DatabaseField(canBeNull = false)
	public long updateDate;

	@Override
	public String toString() {
		return "CacheDBField [url=" + url + ", data=" + data + ", createDate=" + createDate + ", updateDate=" + updateDate + "]";
	}
}
