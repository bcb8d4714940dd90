/**
 * Stores two corner points as x1, y1, x2, y2 in values, in that order.
 */
final class Bounds {
	int[] values = new int[4];

	public Bounds(GameMidlet game, int x1, int y1, int x2, int y2) {
		this.values[0] = x1;
		this.values[1] = y1;
		this.values[2] = x2;
		this.values[3] = y2;
	}
}
