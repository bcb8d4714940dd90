/*
 * A subclass of java.util.Random that adds only an empty constructor.
 */
import java.util.Random;

final class RandomSource extends Random {
	public RandomSource() {
	}
}
