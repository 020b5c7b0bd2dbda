package application.helpers.wrappers;

// The occupation chosen in the four levels of ISCO-08
public class Occupation {
	private String levelOne;
	private String levelTwo;
	private String levelThree;
	private String levelFour;

	// All four levels start with the same value
	public Occupation(String value) {
		levelOne = value;
		levelTwo = value;
		levelThree = value;
		levelFour = value;
	}

	public String getLevelOne() {
		return levelOne;
	}

	public void setLevelOne(String levelOne) {
		this.levelOne = levelOne;
	}

	public String getLevelTwo() {
		return levelTwo;
	}

	public void setLevelTwo(String levelTwo) {
		this.levelTwo = levelTwo;
	}

	public String getLevelThree() {
		return levelThree;
	}

	public void setLevelThree(String levelThree) {
		this.levelThree = levelThree;
	}

	public String getLevelFour() {
		return levelFour;
	}

	public void setLevelFour(String levelFour) {
		this.levelFour = levelFour;
	}
}
