/*
 * Declares the permission name string as a constant in a nested permission class.
 */
package kr.co.quatavo;

public final class Manifest {
	public static final class permission {
		public static final String NNI_MESSAGE="com.milevo.SKBPRCS.permission.NNI_MESSAGE";
	}
}
