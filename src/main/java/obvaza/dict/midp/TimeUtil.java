package obvaza.dict.midp;

public class TimeUtil {
	/**
	 * The millisecond within the current second, 0 to 999.
	 */
	public static int millisOfSecond() {
		return (int) (System.currentTimeMillis() % 1000);
	}
}
