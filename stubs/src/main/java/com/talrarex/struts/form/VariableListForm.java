// Stand-in for the PlusWorkflow platform (not the real host): a variable of a form, id and value.
package com.talrarex.struts.form;

public class VariableListForm {

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
