import java.util.Vector;

final class Polyline {
	Vector points;
	int[] defaultColors;
	int[] highlightColors;
	int[] ends;
	boolean closed;

	/**
	 * Only startCell is stored, as ends[0]; closed is always set false and maxDistance is unused.
	 */
	public Polyline(GameMidlet game, Vector points, boolean closed, int[] defaultColors, int[] highlightColors, int startCell, int maxDistance) {
		this.ends = new int[2];
		this.points = points;
		this.closed = false;
		this.defaultColors = defaultColors;
		this.highlightColors = highlightColors;
		this.ends[0] = startCell;
	}
}
