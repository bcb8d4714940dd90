final class Bounds {
	/**
	 * Holds x1, y1, x2, y2 in that order.
	 */
	int[] v = new int[4];

	public Bounds(GameMidlet game, int x1, int y1, int x2, int y2) {
		this.v[0] = x1;
		this.v[1] = y1;
		this.v[2] = x2;
		this.v[3] = y2;
	}
}
