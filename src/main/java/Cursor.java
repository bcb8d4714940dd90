final class Cursor {
	public Cursor(GameMidlet game) {
	}

	/**
	 * Only the state, path and target are reset; x and y are not stored.
	 */
	public final void reset(int x, int y, Bounds bounds) {
		this.state = 0;
		this.path = -1;
		this.target = bounds;
	}

	public int state;
	public int path;
	Bounds target;
}
