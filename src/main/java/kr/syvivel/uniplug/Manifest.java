package kr.syvivel.uniplug;

/**
 * Same permission string as the quatavo Manifest; keep the two identical.
 */
public final class Manifest {
	public static final class permission {
		public static final String NNI_MESSAGE="com.milevo.SKBPRCS.permission.NNI_MESSAGE";
	}
}
