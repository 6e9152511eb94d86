package connect.app.candyselfiecamera.modelclass;

public class M_Beauty_Cubic {


	/**
	 * Easing equation function for a cubic (t^3) easing out: decelerating from
	 * zero velocity.
	 * 
	 * @param elapsedTime Current time since beginning of the animation
	 * @param startingValue Starting value
	 * @param byValue Amount to add to beginning value
	 * @param duration Length of animation
	 * @return The value for current elapsedTime
	 */

	public static float easeOut(float elapsedTime, float startingValue,
			float byValue, float duration) {

		// Maps time to t-1, from -1 to 0. At half duration, -0.5 cubed plus 1 gives 0.875 of
		// byValue.
		elapsedTime = (elapsedTime / duration) - 1f;
		elapsedTime = elapsedTime * elapsedTime * elapsedTime + 1;

		return byValue * elapsedTime + startingValue;

	} // easeOut()

}
