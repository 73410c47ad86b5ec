/*
 * Defines this package's C2D_MESSAGE permission name as a string constant.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

public final class Manifest {
	public static final class permission {
	    public static final String C2D_MESSAGE = "de.lorleren.android.noteeverythingdropboxbackup.permission.C2D_MESSAGE";
	}
}
