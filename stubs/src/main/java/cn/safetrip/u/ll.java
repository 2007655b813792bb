/*
 * Stand-in for the head-unit vendor's coordinate decoder cn.safetrip.u.ll: d(latE6, lonE6) gives the
 * point back unchanged as [latE6, lonE6], since every map stand-in here works in one coordinate system.
 */
package cn.safetrip.u;

public class ll {

	public static int[] d(int latE6, int lonE6) {
		return new int[] { latE6, lonE6 };
	}
}
