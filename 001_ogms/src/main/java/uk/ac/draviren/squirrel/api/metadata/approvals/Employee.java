/*
 * Holds an approver's ids, contact details and rank, and defines equality, hashing and ordering
 * over four of them: seniority level, name, title and email address. The ids are fixed at
 * construction, and the supervisor is the only field with a setter. Approval falls back on this
 * ordering when two approvals have the same date and level.
 */
package uk.ac.draviren.squirrel.api.metadata.approvals;

import java.util.Objects;

public class Employee implements Approver {
	
	/**
	 * Neither id takes part in equals, hashCode or compareTo, so two records with different ids
	 * but the same four compared fields are equal.
	 */
	private final long id;
	private final long sscId;
	private String name = null;
	private String title = null;
	private String jobTitle = null;
	private String siteLocation = null;
	private String emailAddress = null;
	private Employee supervisor = null;
	private boolean isExtant = false;
	private boolean isSuperAdministrator;
	private int seniorityLevel;
	
	public Employee(long id, long ssc_id, String name, String title, String jobTitle, String siteLocation, String emailAddress, Employee supervisor, boolean isExtant, boolean isSuperAdministrator, int seniorityLevel) {
		super();
		this.id = id;
		this.sscId = ssc_id;
		this.name = name;
		this.title = title;
		this.jobTitle= jobTitle;
		this.siteLocation = siteLocation;
		this.emailAddress = emailAddress;
		this.supervisor = supervisor;
		this.isExtant = isExtant;
		this.isSuperAdministrator = isSuperAdministrator;
		this.seniorityLevel = seniorityLevel;
	}
	
	/**
	 * Leaves name, title and email null. equals and hashCode accept these null fields, while
	 * compareTo treats them as empty.
	 */
	public Employee(long id, long ssc_id) {
		super();
		this.id = id;
		this.sscId = ssc_id;
	}
	
	@Override
	public long getId() {
		return id;

	}

	@Override
	public long getSscId() {
		return sscId;
	}

	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public String getNameAndEmail() {
		// No space separates the parts, and a null name or email prints as the text null, giving
		// null(Email: null) for an employee built from ids alone.
		return getName()+"(Email: "+getEmailAddress()+")";
	}

	@Override
	public String getTitle() {
		return this.title;
	}
	
	public String getJobTitle() {
		return this.jobTitle;
	}

	@Override
	public String getSiteLocation() {
		return this.siteLocation;
	}

	@Override
	public String getEmailAddress() {
		return this.emailAddress;
	}

	public Employee getSupervisor() {
		return this.supervisor;
	}
	
	@Override
	public int getSeniorityLevel() {
		return this.seniorityLevel;
	}
	
	@Override
	public boolean isExtant() {
		return this.isExtant;
	}
	
	@Override
	public boolean isSuperAdministrator() {
		return this.isSuperAdministrator;
	}

	public void setSupervisor(Employee supervisorEmployee) {
		this.supervisor = supervisorEmployee;
	}
	
	@Override
	public boolean equals(Object otherEmployee) {
		
		// Two employees are equal when their seniority levels match and their name, title and
		// email match under Objects.equals, where two nulls count as the same.
		Integer thisSeniorityLevel = new Integer(this.seniorityLevel);
		Integer otherSeniorityLevel= new Integer(((Employee)otherEmployee).getSeniorityLevel());
		
		if	(
					(	
						thisSeniorityLevel.equals(otherSeniorityLevel)) 
						&& Objects.equals(this.name, ((Employee)otherEmployee).getName()) 
						&& Objects.equals(this.title, ((Employee)otherEmployee).getTitle())  
						&& Objects.equals(this.emailAddress, ((Employee)otherEmployee).getEmailAddress())
				)
						return true;
	
		return false;
	}
	
	@Override
	public int hashCode() {
		// Sums the same four fields that equals compares, so equal employees hash alike, and a
		// null field adds zero.
		return this.seniorityLevel + Objects.hashCode(this.name) + Objects.hashCode(this.title) + Objects.hashCode(this.emailAddress); 
	}
	
	@Override
	public int compareTo(Approver otherAppAsEmployee) {
		
		int[] compArr = new int[4];
		int retCompValue=0;
		
		Employee otherEmployee = (Employee)otherAppAsEmployee;
		Integer thisSeniorityLevel = new Integer(this.seniorityLevel);
		Integer otherSeniorityLevel= new Integer(otherEmployee.getSeniorityLevel());
		
		// Compares other against this to reverse the order: with this at level 3 and other at 1,
		// 1.compareTo(3) is -1, so the more senior employee sorts first.
		compArr[0] = otherSeniorityLevel.compareTo(thisSeniorityLevel);
		// Ties fall through to email, then name, then title, each compared lexicographically with
		// null taken as the empty string.
		compArr[1] = (this.emailAddress == null ? "" : this.emailAddress).compareTo(otherEmployee.getEmailAddress() == null ? "" : otherEmployee.getEmailAddress());
		compArr[2] = (this.name == null ? "" : this.name).compareTo(otherEmployee.getName()== null ? "" : otherEmployee.getName());
		compArr[3] = (this.title == null ? "" : this.title).compareTo(otherEmployee.getTitle()== null ? "" : otherEmployee.getTitle());
		
		// Returns the first non-zero result, or 0 when all four keys tie.
		for(int compValue: compArr) {
			if (compValue != 0) {
				retCompValue = compValue;
				break;
			}
		}
		
		return retCompValue;
	}

	@Override
	public String toString() {
		// Embeds the supervisor's own toString, so each supervisor up the chain is printed inline,
		// and the result ends with a newline.
		return "Employee [id=" + id + ", sscId=" + sscId + ", name=" + name + ", title=" + title + ", jobTitle="
				+ jobTitle + ", siteLocation=" + siteLocation + ", emailAddress=" + emailAddress + ", supervisor="
				+ supervisor + ", isExtant=" + isExtant + ", isSuperAdministrator=" + isSuperAdministrator
				+ ", seniorityLevel=" + seniorityLevel + "]\n";
	}
	
}
