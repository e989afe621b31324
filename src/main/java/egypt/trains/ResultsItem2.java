/*
 * Holds a headline plus left and right display texts for one row, with plain getters and setters
 * and a toString that prints all three fields.
 */
package egypt.trains;

public class ResultsItem2 {


	private String headline;

	private String leftText;
	private String rightText;

	public String getHeadline() {
		return headline;
	}
	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getLeftText() {
		return leftText;
	}
	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	public String getRightText() {
		return rightText;
	}
	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	@Override
	public String toString() {
		return "[ headline=" + headline + ", Left Text=" + leftText + " , Right Text=" + rightText + "]";
	}
}
