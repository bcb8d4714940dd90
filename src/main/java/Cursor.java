final class Cursor {
	public Cursor(GameMidlet game) {
	}

	/**
	 * Only the index, mark and target are reset; x and y are not stored.
	 */
	public final void reset(int x, int y, Bounds bounds) {
		this.index = 0;
		this.mark = -1;
		this.target = bounds;
	}

	public int index;
	public int mark;
	Bounds target;
}
