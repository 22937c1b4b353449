package uk.ac.draviren.squirrel.api.metadata.references;

/**
 * Base type for Book, Journal, Memoir and Report. Page, figure and table references are free-form
 * strings, stored without trimming or null checks.
 */
public class Publication extends Citation {

	private String pageReference;
	private String figureReference;
	private String tableReference;

	public Publication() {
		super();

	}

	/**
	 * @return the pageReference
	 */
	public String getPageReference() {
		return pageReference;
	}

	/**
	 * @param pageReference
	 *            the pageReference to set
	 */
	public void setPageReference(String pageReference) {
		this.pageReference = pageReference;
	}

	/**
	 * @return the figureReference
	 */
	public String getFigureReference() {
		return figureReference;
	}

	/**
	 * @param figureReference
	 *            the figureReference to set
	 */
	public void setFigureReference(String figureReference) {
		this.figureReference = figureReference;
	}

	/**
	 * @return the tableReference
	 */
	public String getTableReference() {
		return tableReference;
	}

	/**
	 * @param tableReference
	 *            the tableReference to set
	 */
	public void setTableReference(String tableReference) {
		this.tableReference = tableReference;
	}
}
