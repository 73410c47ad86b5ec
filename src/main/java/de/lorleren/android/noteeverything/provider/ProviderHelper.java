package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

public class ProviderHelper {
	/**
	 * query parameter asking the provider to keep the maintenance fields
	 * (created_at, modified_at) unchanged.
	 */
	public static final String PRESERVE_MAINTENANCE_FIELDS = "preserve_maintenance_fields";

	/**
	 * query parameter asking the provider to delete directly from the database.
	 */
	public static final String DIRECT_DELETE = "direct_delete";
	/**
	 * query parameter marking the caller as the sync adapter.
	 */
	public static final String CALLER_IS_SYNC_ADAPTER = "caller_is_sync_adapter";
	
	/**
	 * Only the value "true" (in any case) counts; a missing parameter gives null, which parses as
	 * false.
	 */
	public static boolean hasPreserveMaintenanceFieldsParameter(Uri uri) {
		return Boolean.parseBoolean(uri.getQueryParameter(PRESERVE_MAINTENANCE_FIELDS));
	}
	
	public static Uri addPreserveMaintenanceFieldsParameter(Uri uri) {
		// This appends rather than replaces, so calling it twice adds the parameter twice;
		// getQueryParameter then reads the first one.
		return uri.buildUpon()
			.appendQueryParameter(PRESERVE_MAINTENANCE_FIELDS, "true")
			.build();
	}
	
	public static boolean hasDirectDeleteParameter(Uri uri) {
		return Boolean.parseBoolean(uri.getQueryParameter(DIRECT_DELETE));
	}
	
	public static Uri addDirectDeleteParameter(Uri uri) {
		return uri.buildUpon()
			.appendQueryParameter(DIRECT_DELETE, "true")
			.build();
	}
	
	public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
		return Boolean.parseBoolean(uri.getQueryParameter(CALLER_IS_SYNC_ADAPTER));
	}
	
	public static Uri addCallerIsSyncAdapterParamenter(Uri uri) {
		return uri.buildUpon()
			.appendQueryParameter(CALLER_IS_SYNC_ADAPTER, "true")
			.build();
	}
}
