import java.util.Vector;

final class Polyline {
	Vector points;
	int[] defaultColors;
	int[] highlightColors;
	int[] bounds;
	boolean closed;

	/**
	 * Only minDistance is stored; closed is always set false and maxDistance is unused.
	 */
	public Polyline(GameMidlet game, Vector points, boolean closed, int[] outXs, int[] outYs, int minDistance, int maxDistance) {
		this.bounds = new int[2];
		this.points = points;
		this.closed = false;
		this.defaultColors = outXs;
		this.highlightColors = outYs;
		this.bounds[0] = minDistance;
	}
}
