package application.helpers.wrappers;

// The attribute names of a nested tag and the text collected for them
public class AttributeDataInfoTuple {
	private StringBuilder builder = new StringBuilder();
	private String[] subAttributes;

	public AttributeDataInfoTuple(String[] subAttributes) {
		this.subAttributes = subAttributes;
	}

	public StringBuilder getBuilder() {
		return builder;
	}

	public String[] getSubAttributes() {
		return subAttributes;
	}
}
