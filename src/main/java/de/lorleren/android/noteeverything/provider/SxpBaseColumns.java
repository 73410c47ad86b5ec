/*
 * Column names shared by every table whose contract class implements this interface.
 */
package de.lorleren.android.noteeverything.provider;

public interface SxpBaseColumns {

	public static final String _ID = 
		"_id";
	public static final String _COUNT = 
		"_count";
	public static final String CREATED_AT = 
		"created_at";
	public static final String MODIFIED_AT = 
		"modified_at";
	
}
