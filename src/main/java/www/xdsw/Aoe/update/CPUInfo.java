package www.xdsw.Aoe.update;

public class CPUInfo {
	// literals, as UpdateActivity compares the result with ==
	public static String getArchType() {
		if (android.os.Process.is64Bit()) return "64";
		return "32";
	}
}
